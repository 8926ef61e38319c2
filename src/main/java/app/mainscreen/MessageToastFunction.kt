/*
 * Shows the given message as a toast through AppContainer with MyApplication.helper; every mType
 * value takes this same path.
 */
package app.mainscreen

import app.di.AppContainer
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity

internal class MessageToastFunction(
    private val mActivity: ItemsListActivity,
    private val mType: Int
) : Function1<String, Unit> {

    override fun invoke(message: String) {
        when (mType) {
            0 -> AppContainer.showToast(MyApplication.helper, message)
            else -> AppContainer.showToast(MyApplication.helper, message)
        }
    }
}
