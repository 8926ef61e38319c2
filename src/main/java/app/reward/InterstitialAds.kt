/*
 * Interstitial contract; the suspending show hands the ad to InterstitialShowAction.
 */
package app.reward

import android.app.Activity
import com.sylerel.medical.app.ads.InterstitialShowAction
import java.lang.ref.WeakReference

/** A network's interstitial ad. */
interface InterstitialAds {
    fun isReady(): Boolean

    fun cleanup()

    /**
     * A WeakReference lets the ad reach the activity without keeping it alive.
     */
    fun show(weakActivity: WeakReference<out Activity>, afterFullscreenShow: () -> Unit): Boolean

    /** Shows the ad and returns once it is dismissed (or could not be shown). */
    suspend fun show(weakActivity: WeakReference<out Activity>) {
        InterstitialShowAction(this, weakActivity)()
    }
}
