package app.detail

import android.os.SystemClock
import app.util.Logger
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.events.EventClickUrl
import com.sylerel.medical.app.events.EventLaunchFromLink
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows an interstitial ad and then launches the clicked link; clicks within 3 seconds of the last one are ignored.
 */
suspend fun urlClickLauncher(owner: DetailActivity, url: EventClickUrl) {
  // Debug-level check; only reads the click counter
  if (Logger.isLoggable(3)) {
    DetailActivity.debugCount
  }
  // Serializes clicks so the time check and the update of lastClickTime cannot interleave; finally
  // unlocks even on early return.
  owner.clickMutex.lock()
  try {

    val currentTime = SystemClock.elapsedRealtime()
    // With the last click at 10000 ms, 12500 is ignored (2500 ≤ 3000), while 13001 proceeds.
    if (currentTime - DetailActivity.lastClickTime <= 3000) return

    Logger.isLoggable(3)
    DetailActivity.lastClickTime = SystemClock.elapsedRealtime()

    // resetState runs on the main thread before the ad and the launch.
    withContext(Dispatchers.Main.immediate) { DetailActivity.resetState(owner) }

    AdsManager.getAdsManagerInstance().showInterstitialAds(WeakReference(owner))
    DetailActivity.launchFromLink(owner, EventLaunchFromLink(url.type, url.url))
  } finally {
    owner.clickMutex.unlock()
  }
}
