/*
 * Shows the startup dialogs without checking isRunning, marks the activity as running, then shows
 * the banner in the given container; run() does the same as invoke().
 */
package app.mainscreen

import android.view.ViewGroup
import app.util.Logger
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity

class EnableAdsShowBannerLambda(
    private val activity: ItemsListActivity,
    private val adContainer: ViewGroup
) {
    suspend operator fun invoke() {
        Logger.isLoggable(3)
        ItemsListActivity.showStartupDialogs(activity)
        activity.isRunning = true
        AdsManager.getAdsManagerInstance().showBanner(activity, adContainer)
    }

    suspend fun run() = invoke()
}
