/*
 * Runs one of four steps for the items list screen, chosen by mType. Type 0 shows startup dialogs
 * only while the activity is running and then hides the banner in mContainer. Type 1 runs
 * ShowBannerLambda. Type 2 passes a type-3 copy of this action to ItemsListActivity.restartJob.
 * Type 3 or any other value runs EnableAdsShowBannerLambda. Every type except 2 launches its work
 * in the activity's lifecycle scope.
 */
package app.mainscreen

import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.util.Logger
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import kotlinx.coroutines.launch

class ItemsListLaunchAction(
    private val mActivity: ItemsListActivity,
    private val mContainer: ViewGroup,
    private val mType: Int
) : Function0<Unit> {

    override fun invoke() {
        when (mType) {
            0 -> {
                mActivity.lifecycleScope.launch {
                    Logger.isLoggable(3)
                    if (mActivity.isRunning) {
                        ItemsListActivity.showStartupDialogs(mActivity)
                    }
                    AdsManager.getAdsManagerInstance().hideBanner(mContainer)
                }
            }
            1 -> {
                mActivity.lifecycleScope.launch {
                    ShowBannerLambda(mActivity, mContainer).run()
                }
            }
            2 -> ItemsListActivity.restartJob(
                mActivity,
                ItemsListLaunchAction(mActivity, mContainer, 3)
            )
            else -> {
                mActivity.lifecycleScope.launch {
                    EnableAdsShowBannerLambda(mActivity, mContainer).run()
                }
            }
        }
    }
}
