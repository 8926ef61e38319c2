package app.detail

import app.util.EmailSender
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LinkPreviewSetup(
    private val fragment: LinkInfoBottomSheet,
    private val state: StateLinkPreview,
) {
    suspend fun setup() {
        EmailSender.setClickListener(fragment.buttonOpen, DetailCallback(fragment, 2))
        EmailSender.setThrottledClickListener(fragment.buttonAddFavorite, 5000, DetailCallback(fragment, 3))
        // Binding touches views and starts Glide loads, so it runs on the main thread even when
        // setup is called from a background coroutine.
        withContext(Dispatchers.Main.immediate) {
            LinkPreviewBinder(fragment, state).bind()
        }
    }
}
