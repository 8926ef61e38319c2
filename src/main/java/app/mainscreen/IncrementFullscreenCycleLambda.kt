package app.mainscreen

import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import webview.ActivityHolder

class IncrementFullscreenCycleLambda(
    private val activityHolder: ActivityHolder
) {
    suspend operator fun invoke() {
        // Raises the stored fullscreen ad cycle count by one on each call.
        PreferencesHelper.incFullscreenAdsCycleCount(activityHolder.activity)
    }
}
