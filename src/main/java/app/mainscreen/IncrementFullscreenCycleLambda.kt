/*
 * Increments the stored fullscreen ads cycle count, using the WebViewBuilder's activity as the
 * context for PreferencesHelper.
 */
package app.mainscreen

import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import webview.WebViewBuilder

class IncrementFullscreenCycleLambda(
    private val webViewBuilder: WebViewBuilder
) {
    suspend operator fun invoke() {
        PreferencesHelper.incFullscreenAdsCycleCount(webViewBuilder.activity)
    }
}
