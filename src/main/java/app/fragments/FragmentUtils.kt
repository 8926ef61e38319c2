/*
 * Turns a dialog's dismissal into the end of a suspend call.
 */
package app.fragments

import androidx.fragment.app.FragmentManager
import app.award.dialog.AwardDescriptionDialog
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object FragmentUtils {
    /**
     * Shows the awards dialog and returns once it is dismissed.
     */
    suspend fun showAwardsDialog(fm: FragmentManager) = suspendCancellableCoroutine<Unit> { continuation ->
        val dialog = AwardDescriptionDialog()
        // isActive keeps a second dismissal, or one after cancellation, from resuming the
        // continuation again, which would throw.
        dialog.dismissAction = { if (continuation.isActive) continuation.resume(Unit) }
        dialog.show(fm, "AwardDescriptionDialog")
    }
}
