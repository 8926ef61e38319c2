/*
 * Collects banner ad states from a flow: for each state it re-enables in-app messages, then
 * replaces the activity's secondaryJob with a new lifecycle-scope coroutine that runs
 * BannerStateLambda for that state.
 */
package app.mainscreen

import androidx.lifecycle.lifecycleScope
import app.util.Logger
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class AdsBannerStateCollector(private val activity: ItemsListActivity) :
    FlowCollector<AdsManager.StateAdsBanner> {

    override suspend fun emit(value: AdsManager.StateAdsBanner) {
        // Debug message is only built when debug logging is enabled
        if (Logger.isLoggable(3)) {
            value.toString()
        }

        TrackerUtils.setInAppMessagesSuppressed(false)

        // Cancelling the previous job first stops an older state's banner work from continuing
        // next to the newer one.
        activity.secondaryJob?.cancel()
        activity.secondaryJob = activity.lifecycleScope.launch {
            BannerStateLambda(this@AdsBannerStateCollector.activity, value)()
        }
    }
}
