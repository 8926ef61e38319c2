/*
 * Closes a dialog by mType: 3 cancels it, which also fires any cancel listener; 5 does nothing;
 * other values dismiss it.
 */
package app.mainscreen

import android.content.DialogInterface

internal class DismissDialogListener(private val mType: Int) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mType) {
            3 -> dialog.cancel()
            5 -> {
                // No action
            }
            else -> dialog.dismiss()
        }
    }
}
