/*
 * Does the same work as the ShowBanner branch of BannerStateLambda, but uses a container supplied
 * by the caller instead of looking one up by id; run() just calls invoke().
 */
package app.mainscreen

import android.view.ViewGroup
import app.util.Logger
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import com.sylerel.medical.app.utils.analytics.TrackerUtils

class ShowBannerLambda(
    private val activity: ItemsListActivity,
    private val adContainer: ViewGroup
) {
    suspend operator fun invoke() {
        Logger.isLoggable(3)
        // Unlike EnableAdsShowBannerLambda, this shows dialogs only when isRunning is true and
        // leaves the flag unchanged.
        if (activity.isRunning) {
            ItemsListActivity.showStartupDialogs(activity)
        }
        TrackerUtils.triggerMainScreenShowAdsTrigger()
        AdsManager.getAdsManagerInstance().showBanner(activity, adContainer)
    }

    suspend fun run() = invoke()
}
