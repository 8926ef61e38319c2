/*
 * Checks under Robolectric that ErrorDialogFragment shows the text of its "errorMessage" argument
 * as the dialog message, and that the positive button calls onRetry with the fragment itself.
 */
package app.ads.rewarded

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ErrorDialogFragmentTest {
    @Test
    fun showsTheMessageAndRetries() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // onRetry receives the fragment, so keeping it lets assertSame check that it is this same
        // instance.
        var retried: ErrorDialogFragment? = null
        val fragment = ErrorDialogFragment().apply {
            arguments = bundleOf("errorMessage" to "No ad to show")
            onRetry = { retried = it }
        }
        fragment.show(activity.supportFragmentManager, "error")
        // show commits the fragment transaction asynchronously, so the main looper must run before
        // the dialog exists.
        ShadowLooper.idleMainLooper()

        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val message = dialog.findViewById<android.widget.TextView>(android.R.id.message)!!
        assertEquals("No ad to show", message.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling again lets any work posted by the click run before the check.
        ShadowLooper.idleMainLooper()
        assertSame(fragment, retried)
    }
}
