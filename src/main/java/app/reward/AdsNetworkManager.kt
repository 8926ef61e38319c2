/*
 * Contract for one ad network. It adds itself to shared registries keyed by rule class name, takes
 * its order number and params, and initialises. It also follows the activity lifecycle and builds
 * banner, interstitial and rewarded ads. The default createBanner adapts a rule to the low-level
 * overload by passing the rule's unit id and turning the network's error callback into a
 * BannerLoadResult for onResult.
 */
package app.reward

import adscore.BannerLoadError
import adscore.BannerLoadFatal
import adscore.BannerLoadResult
import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.sylerel.medical.app.ads.models.AdsNetworkBanner

/** One ad network: registers its rule class names and creates its ads. */
interface AdsNetworkManager {
    fun connectParams(registeredParams: MutableMap<String, AdsNetworkManager>)

    fun connectBanners(registeredBanners: MutableMap<String, AdsNetworkManager>)

    fun connectInterstitial(registeredInterstitial: MutableMap<String, AdsNetworkManager>)

    fun connectRewarded(registeredRewarded: MutableMap<String, AdsNetworkManager>)

    fun createInterstitial(context: Context, adUnitId: String): InterstitialAds

    fun createRewarded(context: Context, adUnitId: String): RewardedAdHelper

    fun getNetwork(): AdNetwork

    fun getOrderNum(): Int

    fun onDestroy(activity: Activity)

    fun onPause(activity: Activity)

    fun onResume(activity: Activity)

    fun setNonPersonalizedAdsStatus(context: Context, nonPersonalized: Boolean)

    fun setParams(orderNum: Int, params: String)

    suspend fun init(context: Context)

    suspend fun createBanner(
        activity: Activity,
        parentFrameAds: ViewGroup,
        unitId: String,
        disableAndNextAdsNetwork: (AdsNetworkError) -> Unit,
    ): AdsBanner

    /** Creates the banner of a rule; a load failure is recorded on the rule and the next banner requested. */
    suspend fun createBanner(
        activity: AppCompatActivity,
        parentFrameAds: ViewGroup,
        data: AdsNetworkBanner,
        onResult: (AdsNetworkBanner, BannerLoadResult) -> Unit,
        next: () -> Unit,
    ): AdsBanner? = createBanner(activity, parentFrameAds, data.params.unitId) { error ->
        onResult(data, if (error == CrossPromoDismissEvent) BannerLoadFatal else BannerLoadError)
        // next runs after onResult, so the failure is recorded before the next banner is asked
        // for; e.g. CrossPromoDismissEvent records BannerLoadFatal, and any other error records
        // BannerLoadError.
        next()
    }
}
