/*
 * Shows an interstitial ad for the fragment's activity, then posts an event on the default
 * EventBus asking to open the detail for the ad event's entity id.
 */
package app.qa2

import org.greenrobot.eventbus.EventBus
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.events.EventLaunchAds
import com.sylerel.medical.app.events.EventLaunchDetailByEntityId
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion
import java.lang.ref.WeakReference

class ShowAdsAndOpenDetail(
    private val fragment: QAFragmentAddQuestion,
    private val ads: EventLaunchAds
) {
    suspend fun run() {
        val adsInstance = AdsManager.adsManagerInstance
        // The ad manager receives the activity only through a weak reference.
        val ref = WeakReference(fragment.requireActivity())
        adsInstance.showInterstitialAds(ref)
        val bus = EventBus.getDefault()
        bus.post(EventLaunchDetailByEntityId(ads.entityId))
    }
}
