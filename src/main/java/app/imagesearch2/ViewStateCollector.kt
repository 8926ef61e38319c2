/*
 * Applies each value of a view-state flow to a view chosen by kind; kind 1 is the only case
 * handled, and other kinds ignore every value.
 */
package app.imagesearch2

import android.view.View
import app.features.DownloadingState
import app.features.ErrorMessageState
import app.language2.OfflineImagesDialog
import app.language2.launchErrorDialog
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collectors of view states; kind 1: the images-module state shown by an OfflineImagesDialog
 * (progress while downloading, the error dialog on a failure).
 */
class ViewStateCollector(private val owner: Any, private val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            1 -> {
                val dialog = owner as OfflineImagesDialog
                // Each emission resets the bar: shown with the latest progress only for
                // DownloadingState, hidden for any other value. owner must be an
                // OfflineImagesDialog, or the cast throws.
                dialog.progressBar?.visibility = if (value is DownloadingState) View.VISIBLE else View.GONE
                if (value is DownloadingState) dialog.progressBar?.progress = value.progress
                // The error dialog opens once for every ErrorMessageState emitted.
                if (value is ErrorMessageState) launchErrorDialog(dialog, value)
            }
        }
    }
}
