package app.ads.rewarded

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Shows an alert with an error message and Retry and Close buttons. The message comes from the
 * saved state when the fragment is recreated and from the "errorMessage" argument otherwise, and
 * onSaveInstanceState stores it again so it survives each recreation. onRetry is not saved, so
 * after recreation the retry button does nothing until the property is set again.
 */
class ErrorDialogFragment : DialogFragment() {

    /**
     * Receives this fragment instance when the positive button is tapped.
     */
    var onRetry: ((ErrorDialogFragment) -> Unit)? = null
    var errorMessage: String = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog {
        // Check if there's a saved instance state
        if (savedInstanceState != null) {
            // Restore the error message
            errorMessage = savedInstanceState.getString("errorMessage", "")
        } else {
            // No saved state, use the arguments
            arguments?.let {
                errorMessage = it.getString("errorMessage", "")
            }
        }

        val builder = AlertDialog.Builder(requireContext())
        // AlertDialog buttons dismiss the dialog on their own after their handler runs.
        builder.setTitle("Ошибка")
            .setMessage(errorMessage)
            .setPositiveButton("Повторить") { _, _ -> onRetry?.invoke(this) }
            .setNegativeButton("Закрыть") { _, _ -> dismiss() }
        return builder.create()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Save the error message
        outState.putString("errorMessage", errorMessage)
        super.onSaveInstanceState(outState)
    }
}
