/*
 * Keeps at most one AdMob interstitial loaded for one ad unit and shows it on request.
 * Construction starts a load, and the load callback in the companion does one of two things: it
 * stores the ad and resets the retry counter, or it passes the error code to handleAdLoadError,
 * which schedules a delayed reload with exponential backoff or gives up. show attaches a per-show
 * callback, and a dismissal or a failed show clears the ad, lets the caller continue and requests
 * the next one. Loads and retries are posted to the main looper, and these paths share the loaded
 * ad and the retry counter.
 */
package com.sylerel.medical.app.ads.adsnetworks.admob

import app.reward.AdFormat
import app.reward.AdNetwork
import app.reward.InterstitialAds
import app.util.AppExecutors
import app.util.Logger
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import java.lang.ref.WeakReference
import kotlin.math.pow

class InterstitialAdsHelperAdMob(
    context: Context,
    private val adUnitId: String,
) : InterstitialAds {

	/**
	 * The ad ready to show; it is null while loading, after a failure or once shown, and isReady
	 * reports exactly that.
	 */
	private var interstitialAds: InterstitialAd? = null

	/**
	 * Counts consecutive failed loads since the last success; it is the backoff exponent and is
	 * checked against the limit of five, and onAdLoaded sets it back to 0.
	 */
	@Volatile
	private var retryAttempt = 0

	init {
		requestNewInterstitial(context)
	}

	/**
	 * Both listeners are detached before the reference is dropped, so a released ad no longer
	 * calls back into this helper.
	 */
	private fun clearInternalAd() {
		interstitialAds?.apply {
			fullScreenContentCallback = null
			onPaidEventListener = null
		}
		interstitialAds = null
	}

	/**
	 * The delay is 2^retryAttempt seconds plus startDelay, capped at 60 s; with 5000 it gives
	 * 6000, 7000 and 9000 ms for counts 0, 1 and 2, and from count 6 (64000 + 5000) the cap
	 * applies.
	 */
	private fun getBackoffTime(startDelay: Long): Long =
		(2.0.pow(retryAttempt) * 1000 + startDelay).toLong().coerceAtMost(60000L)

	private fun handleAdLoadError(context: Context, loadErrorCode: Int) {
		when (val errorCode = loadErrorCode) {
			// Codes 3 and 9 get a limited retry: once retryAttempt reaches 5 no reload is
			// scheduled, so at most four follow a success.
			3, 9 -> {
				val startRetry = 5000L
				if (Logger.isLoggable(Log.DEBUG)) {
					getBackoffTime(startRetry)
				}
				scheduleRetry(context, getBackoffTime(startRetry), 5)
			}

			// Internal and network errors retry without limit, and the delay grows until it stays
			// at the 60 s cap.
			AdRequest.ERROR_CODE_INTERNAL_ERROR, AdRequest.ERROR_CODE_NETWORK_ERROR -> {
				val startRetry = 5000L
				if (Logger.isLoggable(Log.DEBUG)) {
					getBackoffTime(startRetry)
				}
				scheduleRetry(context, getBackoffTime(startRetry), -1)
			}

			else -> {
				// Any other code schedules no reload from this failure, and the helper stays
				// without an ad.
				if (Logger.isLoggable(Log.ERROR)) Log.e(TAG, "Unhandled error code: $errorCode.")
				stopRetry()
			}
		}
	}

	private fun requestNewInterstitial(context: Context) {
		val adRequest = AdRequest.Builder().apply {
			// dropLastWhile removes only trailing empty pieces, so "a,b," gives a and b, while an
			// empty piece in the middle is still added as a keyword.
			val adsKeywordsString = context.resources.getString(R.string.adsKeywords)
			val adsKeywordsArr = adsKeywordsString.split(",".toRegex()).dropLastWhile { it.isEmpty() }
				.toTypedArray()
			for (key in adsKeywordsArr) {
				addKeyword(key)
			}
		}.build()

		// The current ad is released before the new load starts, so isReady is false until
		// onAdLoaded stores the replacement.
		clearInternalAd()
		// The load is posted to the main looper, whatever thread called this method.
		Handler(Looper.getMainLooper()).post { loadInterstitial(context, this@InterstitialAdsHelperAdMob, adRequest) }
	}

	// typeRetry -1 retries without limit, other types stop once retryAttempt reaches 5
	private fun scheduleRetry(context: Context, delayMillis: Long, typeRetry: Int) {
		// The delay passed in was computed from the count before this increment.
		retryAttempt++
		if (typeRetry == -1 || retryAttempt < 5) {
			Handler(Looper.getMainLooper()).postDelayed({ retryLoad(this@InterstitialAdsHelperAdMob, context) }, delayMillis)
		}
	}

	private fun stopRetry() {
		clearInternalAd()
	}

	/**
	 * Swaps in no-op listeners but keeps the ad, so isReady stays true and a later show installs
	 * its own listeners again.
	 */
	override fun cleanup() {
		interstitialAds?.apply {
			fullScreenContentCallback = object : FullScreenContentCallback() {}
			onPaidEventListener = OnPaidEventListener { value -> ignorePaidEvent(value) }
		}
	}

	override fun isReady(): Boolean = interstitialAds != null

	/**
	 * Returns true only when an ad is loaded and the activity is still reachable; if the activity
	 * has been collected, the listeners are attached but nothing is shown and the ad stays loaded.
	 */
	override fun show(weakActivity: WeakReference<out Activity>, afterFullscreenShow: () -> Unit): Boolean {

		if (isReady()) {
			val callback = object : FullScreenContentCallback() {

				override fun onAdDismissedFullScreenContent() {
					Logger.isLoggable(Log.DEBUG)

					// Clearing first means the caller's callback runs with isReady false, and the
					// next ad loads with the application context rather than the activity.
					clearInternalAd()
					afterFullscreenShow()
					requestNewInterstitial(MyApplication.getAppContext())
				}

				override fun onAdFailedToShowFullScreenContent(adError: AdError) {
					if (Logger.isLoggable(Log.DEBUG)) {
						adError.toString()
					}

					clearInternalAd()
					TrackerUtils.ad_show_failed(AdNetwork.ADMOB, AdFormat.INTERSTITIAL, adError.message)
					// The waiting caller goes on, and a new ad is requested as after a dismissal.
					afterFullscreenShow()
					requestNewInterstitial(MyApplication.appContext)
				}

				override fun onAdShowedFullScreenContent() {
					Logger.isLoggable(Log.DEBUG)
				}

				override fun onAdImpression() {
					Logger.isLoggable(Log.DEBUG)
					TrackerUtils.ad_impression_custom(AdNetwork.ADMOB, AdFormat.INTERSTITIAL)
				}

				override fun onAdClicked() {
					Logger.isLoggable(Log.DEBUG)
					TrackerUtils.ad_click_custom(AdNetwork.ADMOB, AdFormat.INTERSTITIAL)
				}
			}
			return interstitialAds?.let {
				it.fullScreenContentCallback = callback
				it.onPaidEventListener = OnPaidEventListener { adValue -> reportPaidEvent(it, adValue) }
				weakActivity.get()?.run {
					it.show(this)
					// This returns from show itself, not only from the run block.
					return true
				}
				false
			} ?: false
		}
		return false
	}

	companion object {

		private const val TAG = "InterstAdsHelperAdMob"

		/**
		 * Takes the helper as a parameter and writes its fields directly from the load callbacks.
		 */
		private fun loadInterstitial(context: Context, helper: InterstitialAdsHelperAdMob, adRequest: AdRequest) {
			InterstitialAd.load(context, helper.adUnitId, adRequest, object : InterstitialAdLoadCallback() {

				override fun onAdFailedToLoad(loadAdError: LoadAdError) {
					if (Logger.isLoggable(Log.INFO)) {
						loadAdError.message
					}
					helper.interstitialAds = null
					TrackerUtils.ad_failed_to_load(AdNetwork.ADMOB, AdFormat.INTERSTITIAL, loadAdError.code.toString())
					helper.handleAdLoadError(context, loadAdError.code)
				}

				override fun onAdLoaded(interstitialAd: InterstitialAd) {
					Logger.isLoggable(Log.INFO)
					// A success restarts the backoff at 0 and gives codes 3 and 9 their full retry
					// budget again.
					helper.retryAttempt = 0
					helper.interstitialAds = interstitialAd
				}
			})
		}

		private fun reportPaidEvent(ad: InterstitialAd, adValue: AdValue) {
			runCatching {
				// valueMicros is in millionths of the currency unit, so 2500 becomes 0.0025.
				val revenue = adValue.valueMicros / 1e6
				val currencyCode = adValue.currencyCode
				val adUnitId = ad.adUnitId
				// Revenue is reported only when the response names the adapter that served the ad.
				ad.responseInfo.loadedAdapterResponseInfo?.let {
					val adSourceName = it.adSourceName
					TrackerUtils.ad_impression_custom_revenue(AdNetwork.ADMOB, adSourceName, adUnitId, AdFormat.INTERSTITIAL, revenue, currencyCode)
				}
			}.onFailure { th ->
				try {
					// Any failure while reading or reporting goes to Crashlytics, and if that
					// throws too, it is only logged.
					FirebaseCrashlytics.getInstance().recordException(th)
				} catch (e: Throwable) {
					Logger.error("ExceptionUtils", e) { th.toString() }
				}
			}
		}

		/**
		 * Target of the listener set by cleanup, so paid events arriving after it are dropped.
		 */
		private fun ignorePaidEvent(value: AdValue) {
		}

		/**
		 * Entry point for delayed retries; it starts a full new request, which clears the ad again
		 * first.
		 */
		private fun retryLoad(helper: InterstitialAdsHelperAdMob, context: Context) {
			helper.requestNewInterstitial(context)
		}
	}
}
