/*
 * On the main dispatcher, shows an interstitial ad through the shared AdsManager for the
 * fragment's activity. It then posts an event asking to open the detail for the ad event's
 * entityId.
 */
package app.qa2

import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.events.EventLaunchAds
import com.sylerel.medical.app.events.EventLaunchDetailByEntityId
import com.sylerel.medical.app.ui.features.qa_service.ui.QADetailFragment
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

class ShowAdsOnMainLambda(
    private val fragment: QADetailFragment,
    private val ads: EventLaunchAds
) {
    suspend operator fun invoke() {
        withContext(Dispatchers.Main) {

            // requireActivity throws IllegalStateException if the fragment is not attached. The
            // activity is passed only as a weak reference.
            val activityWeakReference = WeakReference(fragment.requireActivity())
            AdsManager.getAdsManagerInstance()
                .showInterstitialAds(activityWeakReference)

            // Posted on the default EventBus once showInterstitialAds has returned.
            EventBus.getDefault().post(EventLaunchDetailByEntityId(ads.entityId))
        }
    }
}
