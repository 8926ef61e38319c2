/*
 * Decides whether confirmation is needed at all: it reads the boolean stored under prefsKey on the
 * IO dispatcher and, if it is true, runs onConfirm straight away without showing anything.
 * Otherwise it builds a ConfirmationDialogFragment, passes the texts and key as arguments and the
 * callback as a property, and shows it. Call show from a coroutine whose own dispatcher allows
 * fragment transactions.
 */
package app.ads.rewarded

import android.content.SharedPreferences
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConfirmationFlow(
    private val onConfirm: () -> Unit,
    private val title: String,
    private val message: String,
    private val checkBoxLabel: String,
    private val prefsKey: String,
    private val fragmentManager: FragmentManager,
    private val sharedPreferences: SharedPreferences
) {
    suspend fun show() {
        val isChecked = withContext(Dispatchers.IO) {
            sharedPreferences.getBoolean(prefsKey, false)
        }
        if (isChecked) {
            onConfirm()
        } else {
            val dialog = ConfirmationDialogFragment().apply {
                // A lambda cannot go into a Bundle, so it is set on the instance, which the
                // fragment keeps by retaining itself.
                onConfirm = this@ConfirmationFlow.onConfirm
                arguments = Bundle().apply {
                    putString("title", title)
                    putString("message", message)
                    putString("checkboxText", checkBoxLabel)
                    putString("checkboxKey", prefsKey)
                }
            }
            dialog.show(fragmentManager, "ConfirmationDialog")
        }
    }
}
