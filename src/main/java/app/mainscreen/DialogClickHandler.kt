/*
 * Handles dialog button clicks on the main screen by mType: 0 starts the full-text search install
 * through the view model, 1 cancels the dialog and closes the activity, 2 clears the history
 * table, and any other value clears the watchLater table. The clearing branches open the base
 * database through the shared helper, run the delete, then tell dataEventListener so the screen
 * can reload. Any exception shows an error toast, and the dialog is dismissed whether or not the
 * delete worked.
 */
package app.mainscreen

import android.content.DialogInterface
import app.database.fts.DataEvent
import app.database.fts.RefContentDbHelper
import app.di.AppContainer
import app.premium.LanguageIds
import com.sylerel.medical.app.application.MyApplication

internal class DialogClickHandler(
    private val mActivity: MainScreenActivity,
    private val mType: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mType) {
            0 -> mActivity.viewModel.startFtsInstall()
            1 -> {
                dialog.cancel()
                mActivity.finish()
            }
            2 -> {
                try {
                    val dbHelper =
                        MyApplication.instance.dbHelperHolder.get() as RefContentDbHelper
                    dbHelper.openBaseDatabase()

                    val query = String.format("delete from  %s", "history")
                    dbHelper.baseDatabase!!.execSQL(query)

                    // A DataEvent is sent only after the delete has run, so listeners reload data
                    // that is already cleared.
                    mActivity.dataEventListener!!.onDataEvent(DataEvent())
                } catch (e: Exception) {
                    AppContainer.showToast(MyApplication.helper, LanguageIds.errorText(e))
                }
                dialog.dismiss()
            }
            else -> {
                try {
                    val dbHelper =
                        MyApplication.instance.dbHelperHolder.get() as RefContentDbHelper
                    dbHelper.openBaseDatabase()

                    val query = String.format("delete from  %s", "watchLater")
                    dbHelper.baseDatabase!!.execSQL(query)

                    mActivity.dataEventListener!!.onDataEvent(DataEvent())
                } catch (e: Exception) {
                    AppContainer.showToast(MyApplication.helper, LanguageIds.errorText(e))
                }
                dialog.dismiss()
            }
        }
    }
}
