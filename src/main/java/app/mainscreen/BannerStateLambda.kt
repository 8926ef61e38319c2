/*
 * Turns one banner state from AdsManager into the matching main-screen step: nothing, a restarted
 * job, a shown banner or a consent form. The state is fixed when the object is built and is read
 * once per invoke call. Every branch needs the activity's adFrame view, and the work is handed on
 * to ItemsListActivity, AdsManager or ConsentManager.
 */
package app.mainscreen

import android.view.ViewGroup
import app.util.Logger
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ads.ConsentManager
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class BannerStateLambda(
    private val activity: ItemsListActivity,
    private val bannerState: AdsManager.StateAdsBanner
) {
    suspend operator fun invoke() {
        try {
            // Without the adFrame view there is nowhere to put a banner, so every state is
            // skipped; the finally block still runs.
            val adFrame = activity.findViewById<ViewGroup>(R.id.adFrame) ?: return
            when (bannerState) {
                // Init needs no action.
                AdsManager.StateAdsBanner.Init -> Unit
                AdsManager.StateAdsBanner.Offline -> {
                    // Offline and HideBanner both restart the activity's job and differ only in
                    // the integer given to ItemsListLaunchAction (1 here, 0 below).
                    ItemsListActivity.restartJob(
                        activity,
                        ItemsListLaunchAction(activity, adFrame, 1)
                    )
                }

                AdsManager.StateAdsBanner.HideBanner -> {
                    ItemsListActivity.restartJob(
                        activity,
                        ItemsListLaunchAction(activity, adFrame, 0)
                    )
                }

                AdsManager.StateAdsBanner.ShowBanner -> {
                    Logger.isLoggable(3)
                    // Startup dialogs appear only while isRunning is true; the tracker call and
                    // banner display happen either way.
                    if (activity.isRunning) {
                        ItemsListActivity.showStartupDialogs(activity)
                    }
                    TrackerUtils.triggerMainScreenShowAdsTrigger()
                    AdsManager.getAdsManagerInstance().showBanner(activity, adFrame)
                }

                AdsManager.StateAdsBanner.ShowConsent -> {
                    // isRunning is cleared before the consent form opens; in the code shown,
                    // EnableAdsShowBannerLambda is what sets it back to true.
                    activity.isRunning = false
                    ConsentManager.getInstance(activity).showConsentForm(
                        activity,
                        ItemsListLaunchAction(activity, adFrame, 2)
                    )
                }
            }
        } finally {
            Logger.isLoggable(3)
        }
    }
}
