/*
 * Opens a recognition item's detail screen after requesting an interstitial ad. An itemId of -1
 * returns early, so neither the ad nor the screen is started. Otherwise DetailActivity is launched
 * with the id in the "item_id" extra.
 */
package app.imagesearch

import android.app.Activity
import android.content.Intent
import app.recognition.RecognitionItem
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.recognition_screen.DetailFragment
import java.lang.ref.WeakReference

suspend fun DetailFragment.showDetailAdCoroutine(item: RecognitionItem) {

    if (item.itemId == -1) return

    AdsManager.Companion
        .getAdsManagerInstance()
        .showInterstitialAds(
            WeakReference<Activity>(
                requireActivity()
            )
        )

    val intent =
        Intent(
            requireContext(),
            DetailActivity::class.java
        )

    intent.putExtra(
        "item_id",
        item.itemId
    )

    startActivity(intent)
}
