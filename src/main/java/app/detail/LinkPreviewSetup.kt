/*
 * Wires openButton to DetailCallback code 2, and the favorite button through a SafeClickListener
 * given 5000 with code 3, then binds state on the main thread.
 */
package app.detail

import app.ui.view.ClickFunction
import app.ui.view.SafeClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LinkPreviewSetup(
    private val fragment: LinkInfoBottomSheet,
    private val state: LinkPreviewState?,
) {
    suspend fun setup() {
        fragment.buttonOpen.setOnClickListener(DetailCallback(fragment, 2)::invoke)
        fragment.buttonAddFavorite.setOnClickListener(SafeClickListener(5000, ClickFunction(DetailCallback(fragment, 3))))
        withContext(Dispatchers.Main.immediate) {
            LinkPreviewBinder(fragment, state).bind()
        }
    }
}
