/*
 * Builds a confirmation dialog from its arguments bundle, fills the title, message and checkbox
 * label, and then ticks the checkbox from a boolean stored in the "dialog_prefs" preferences,
 * reading it on the IO dispatcher. The OK button is handed to ButtonClickListener along with this
 * fragment, the dialog and the checkbox, and Cancel is handed to ClickListener. The caller sets
 * onConfirm directly as a property rather than through the bundle.
 */
package app.ads.rewarded

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.lifecycle.lifecycleScope
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import app.premium.ButtonClickListener
import app.imagesearch2.ClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConfirmationDialogFragment : AppCompatDialogFragment() {
    var title: String? = null
    var message: String? = null
    var checkboxText: String? = null
    var checkboxKey: String? = null
    lateinit var sharedPreferences: SharedPreferences
    var onConfirm: () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained instance survives configuration changes, so onConfirm and the other plain
        // fields keep their values instead of going back to their defaults.
        retainInstance = true
        // These keys must match the ones ConfirmationFlow writes into the bundle; a missing key
        // leaves the field null.
        arguments?.apply {
            title = getString("title")
            message = getString("message")
            checkboxText = getString("checkboxText")
            checkboxKey = getString("checkboxKey")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_confirmation)

        val titleTextView = dialog.findViewById<TextView>(R.id.dialogTitle)
        val messageTextView = dialog.findViewById<TextView>(R.id.dialogMessage)
        val dialogCheckbox = dialog.findViewById<CheckBox>(R.id.dialogCheckbox)
        val cancelButton = dialog.findViewById<Button>(R.id.buttonCancel)
        val okButton = dialog.findViewById<Button>(R.id.buttonOk)

        titleTextView.text = title
        messageTextView.text = message
        dialogCheckbox.text = checkboxText

        // Load the checkbox state asynchronously
        lifecycleScope.launch {
            // This is only assigned once the coroutine runs, so anything that reads
            // sharedPreferences, such as CheckBoxStateSaver, needs this block to have run first.
            sharedPreferences = requireContext().getSharedPreferences("dialog_prefs", Context.MODE_PRIVATE)
            val savedState = withContext(Dispatchers.IO) {
                // Defaults to false when nothing has been stored under the key yet, so the box
                // starts unticked.
                sharedPreferences.getBoolean(checkboxKey, false)
            }
            dialogCheckbox.isChecked = savedState
        }

        okButton.setOnClickListener(ButtonClickListener(this, 1, dialog, dialogCheckbox))
        cancelButton.setOnClickListener(ClickListener(dialog, 9))

        return dialog
    }
}
