/*
 * While the activity is at least CREATED, passes the ads manager's banner states to an
 * AdsBannerStateCollector. repeatOnLifecycle restarts collection whenever the activity reaches
 * that state again, and run returns only after the activity is destroyed.
 */
package app.mainscreen

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity

internal class RepeatOnCreatedLambda(private val mActivity: ItemsListActivity) {

    suspend fun run() {
        mActivity.repeatOnLifecycle(Lifecycle.State.CREATED) {
            AdsManager.getAdsManagerInstance().stateAdsBanner.collect(
                AdsBannerStateCollector(mActivity)
            )
        }
    }
}
