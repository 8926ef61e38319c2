/*
 * Counts one fullscreen ad cycle when a main-screen web view finishes its first page.
 */
package app.mainscreen

import kotlin.jvm.internal.Ref
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import webview.WebViewBuilder
import webview.WebViewListener

/**
 * Web view listener of a link opened from the main screen: the first finished page counts one
 * fullscreen ad cycle. Ref.BooleanRef lets several callbacks share and update one flag.
 */
class FirstPageFinishedListener(
    @JvmField val flagRef: Ref.BooleanRef,
    @JvmField val activity: MainScreenActivity,
    @JvmField val webViewBuilder: WebViewBuilder
) : WebViewListener() {
    override fun onPageFinished(url: String) {
        // The shared flag is cleared before launching, so later finished pages do nothing until
        // something sets it true again.
        if (flagRef.element) {
            flagRef.element = false
            // Runs in the activity's lifecycleScope, so it is cancelled if the activity is
            // destroyed first.
            activity.lifecycleScope.launch { IncrementFullscreenCycleLambda(webViewBuilder)() }
        }
    }
}
