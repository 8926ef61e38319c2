/*
 * Switches to the main dispatcher and runs the interstitial-then-detail flow there, so the
 * activity lookup and ad display run on the UI thread.
 */
package app.qa2

import com.sylerel.medical.app.events.EventLaunchAds
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LaunchAdsOnMain(
    private val fragment: QAFragmentAddQuestion,
    private val ads: EventLaunchAds
) {
    suspend fun run() {
        withContext(Dispatchers.Main) {
            ShowAdsAndOpenDetail(fragment, ads).run()
        }
    }
}
