/*
 * Writes the checkbox's current checked state into the dialog's shared preferences under the
 * dialog's checkbox key, saving it asynchronously through apply.
 */
package app.ads.rewarded

import android.content.SharedPreferences
import android.widget.CheckBox

class CheckBoxStateSaver(private val dialog: ConfirmationDialogFragment, private val checkBox: CheckBox) {
    fun save() {
        val sharedPreferences: SharedPreferences = dialog.sharedPreferences
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putBoolean(dialog.checkboxKey, checkBox.isChecked)
        editor.apply()
    }
}
