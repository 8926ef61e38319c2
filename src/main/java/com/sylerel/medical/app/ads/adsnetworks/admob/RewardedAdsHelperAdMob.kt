/*
 * Loads and shows AdMob rewarded ads behind the RewardedAdHelper interface, keeping at most one
 * loaded ad in rewardedAd. Loading starts at construction and starts again after each dismissal or
 * show failure. Load failures go to handleAdLoadError, which picks a backoff delay and schedules
 * reloadAds on the main looper. The two show variants share the onAdDismissed slot: each puts its
 * own closure there before showing, and the full-screen callback runs it and then resets it. The
 * rewarded flag is reset on each show and set by the reward listener, so the dismissal path can
 * tell whether a reward was earned.
 */
package com.sylerel.medical.app.ads.adsnetworks.admob

import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.math.pow
import app.reward.AdFormat
import app.reward.AdNetwork
import app.reward.Failed
import app.reward.RewardItem
import app.reward.RewardOutcome
import app.reward.RewardedAdHelper
import app.reward.Success
import app.util.Logger

/**
 * AdMob implementation of [RewardedAdHelper]: rewarded videos with auto-reload and retry with backoff.
 */
class RewardedAdsHelperAdMob(context: Context, private val unitId: String) : RewardedAdHelper {

    /**
     * The one ad ready to show. It is non-null only after onAdLoaded has configured it, and
     * clearInternalAd empties it before every reload and after a show failure.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Shared slot run by the full-screen callback on dismissal or show failure. Each show variant
     * overwrites it, and it is reset to a no-op after it runs.
     */
    private var onAdDismissed: () -> Unit = {}

    /**
     * reloadAds touches only rewardedAd synchronously, and that field is declared above. The
     * fields declared lower are read only in the load callbacks, which arrive asynchronously from
     * a posted task.
     */
    init { reloadAds(context) }   // first fetch

    /* ---------------------------------------------------------------------- */
    /* Public API                                                             */
    /* ---------------------------------------------------------------------- */
    override fun isLoaded(): Boolean = rewardedAd != null

    override fun show(
        weakActivity: WeakReference<out Activity>,
        onRewarded: (RewardItem) -> Unit,
        onAdDismissed: () -> Unit
    ): Boolean {

        rewarded = false                       // reset per-show flag
        if (rewardedAd == null) return false   // nothing loaded

        this.onAdDismissed = { if (rewarded) onAdDismissed() }     // store UI callback
        // When the activity has been collected, nothing is shown and false is returned.
        weakActivity.get()?.let { act ->
            rewardedAd?.show(act) { reward ->
                onRewarded(RewardItem(reward.amount, reward.type))
                // The stored callback calls onAdDismissed only when this is true, so closing
                // without a reward skips it.
                rewarded = true                // remember until dismiss
            }
            return true
        }
        return false
    }
    override suspend fun show(weakActivity: WeakReference<out Activity>): RewardOutcome = try {
        rewarded = false

        // With no ad loaded, the result is Failed at once, without suspending.
        if (rewardedAd == null) Failed("") else {
            onAdDismissed = { }
            suspendCancellableCoroutine<RewardOutcome> { continuation ->
                var reward: RewardItem? = null
                // Resumes the coroutine when the ad closes: with Success and the captured reward
                // if the reward listener fired first, and with Failed otherwise.
                onAdDismissed = {
                    val granted = reward
                    if (granted != null)
                        continuation.resume(Success(granted))
                    else
                        continuation.resume(Failed(""))
                }
                // On cancellation the slot is emptied, so a later dismissal does not resume this
                // continuation.
                continuation.invokeOnCancellation {
                    onAdDismissed = {}
                }

                // If the activity is gone, the elvis branch runs the closure directly, which
                // resumes with Failed because no reward was captured.
                weakActivity.get()?.let { act ->
                    rewardedAd?.show(act) { earned ->
                        reward = RewardItem(earned.amount, earned.type)
                        rewarded = true
                    }
                } ?: onAdDismissed()
            }
        }
    } finally {
        // Runs on every exit, including cancellation, and leaves the slot as a no-op for the next
        // show.
        onAdDismissed = {}
    }

    private fun clearInternalAd() {
        // Detaches the listeners before dropping the reference, so the discarded ad no longer
        // calls back into this helper.
        rewardedAd?.apply {

            fullScreenContentCallback = null
            onPaidEventListener = null
        }
        rewardedAd = null
    }

    /* ---------------------------------------------------------------------- */
    /* Loading / Reloading                                                    */
    /* ---------------------------------------------------------------------- */
    fun handleAdLoadError(context: Context, adErrorCode: Int) {
        when (adErrorCode) {
            AdRequest.ERROR_CODE_INTERNAL_ERROR,
            AdRequest.ERROR_CODE_NETWORK_ERROR -> {
                Logger.isLoggable(Log.DEBUG)
                // The backoff is computed before scheduleRetry increments the counter. At
                // retryAttempt 0 the delay is 5000 + 1000 = 6000 ms; at 3 it is 5000 + 8000 =
                // 13000 ms.
                val delay = getBackoffTime(5000L) // Start with a 5-second delay
                // -1 means no limit, so network and internal errors keep retrying until a load
                // succeeds.
                scheduleRetry(context,delay, -1)
            }
            AdRequest.ERROR_CODE_MEDIATION_NO_FILL,
            AdRequest.ERROR_CODE_NO_FILL -> {
                Logger.isLoggable(Log.DEBUG)
                val delay = getBackoffTime(5000L) // Start with a 5-second delay
                // With a limit of 5, the counter is incremented and then checked below 5, so at
                // most four retries are posted after the first failure. The counter is shared with
                // the other branch and reset only by a successful load.
                scheduleRetry(context,delay, 5)
            }
            else -> {
                if (Logger.isLoggable(Log.ERROR)) {
                    Log.e(TAG, "Unhandled error code: $adErrorCode.")
                }
                // Other error codes schedule no retry, and any loaded ad is dropped.
                stopRetry() // Cleanup or stop ad retry logic
            }
        }
    }

    /**
     * Counts consecutive failed loads. It is written from the load callbacks, read when delays are
     * computed, and reset to 0 in onAdLoaded.
     */
    @Volatile
    private var retryAttempt = 0


    private fun getBackoffTime(startDelay: Long): Long {
        // The one-minute cap applies from retryAttempt 6 on, where 5000 + 64000 exceeds 60000.
        val exponentialBackoff: Long = (startDelay + (2.0.pow(retryAttempt.toDouble()) * 1000)).toLong()
        return exponentialBackoff.coerceAtMost(60000L) // Cap at 1 minute
    }


    private fun scheduleRetry(context: Context,delay: Long, maxRetries: Int) {
        retryAttempt++

        if (maxRetries == -1 || retryAttempt < maxRetries) {
            // Each retry reruns the whole of reloadAds, which first clears the current ad.
            Handler(Looper.getMainLooper()).postDelayed({
                reloadAds(context)
            }, delay)
        }
    }

    private fun stopRetry() {
        clearInternalAd()
    }


    fun reloadAds(context: Context) {
        clearInternalAd()
        val builder = AdRequest.Builder()

        val type = MyApplication.getString(R.string.adsKeywords)

        // Keywords come from a comma-separated string resource, and only trailing empty pieces are
        // dropped, so "a,b," yields two keywords.
        type.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().forEach {
            builder.addKeyword(it)
        }
        val adRequest =
        if(StaticData.isNonPersonalizedAds()){
            // The "npa" extra set to "1" asks the AdMob adapter for non-personalized ads.
            val params = Bundle()
            params.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, params)

            builder.build()
        }else builder.build()

        // The load itself is started from a task posted to the main looper.
        Handler(Looper.getMainLooper()).post {
            RewardedAd.load(context, unitId, adRequest, object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Logger.isLoggable(Log.DEBUG)

                    TrackerUtils.ad_failed_to_load(AdNetwork.ADMOB, AdFormat.REWARDED, adError.message)

                    handleAdLoadError(context,adError.code)
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    Logger.isLoggable(Log.DEBUG)

                    // A success ends the failure streak, so the next failure starts again from the
                    // 6000 ms delay.
                    retryAttempt = 0
                    val options = ServerSideVerificationOptions.Builder()
                        .setUserId(StaticData.getUserId())
                        .build()

                    // The user ID is attached for server-side reward verification.
                    ad.setServerSideVerificationOptions(options)
                    // This shared callback is what sends dismissals and show failures back to the
                    // onAdDismissed slot.
                    ad.fullScreenContentCallback = fullScreenContentCallback

                    // Reports the paid impression revenue to analytics
                    ad.onPaidEventListener = OnPaidEventListener { adValue: AdValue ->
                        try {
                            // Converts micros to currency units; for example, 1,250,000 micros
                            // becomes 1.25.
                            val paidValue: Double = adValue.valueMicros / 1e6
                            val paidCurrency = adValue.currencyCode
                            val paidUnitId = ad.adUnitId

                            // Revenue is reported only when the loaded adapter's response info is
                            // present.
                            ad.responseInfo.loadedAdapterResponseInfo?.let { info ->
                                val adapter = info.adSourceName
                                TrackerUtils.ad_impression_custom_revenue(AdNetwork.ADMOB, adapter, paidUnitId, AdFormat.REWARDED, paidValue, paidCurrency)
                            }
                        } catch (t: Throwable) {
                            // A failure while reporting is recorded to Crashlytics, and a failure
                            // to record it is logged, so no exception leaves the listener.
                            try {
                                FirebaseCrashlytics.getInstance().recordException(t)
                            } catch (e: Throwable) {
                                Logger.error("ExceptionUtils", e) { "Failed to record exception: $t" }
                            }
                        }
                    }
                    // Assigned last, so isLoaded becomes true only after the ad is fully
                    // configured.
                    rewardedAd = ad

                }
            })
            Logger.isLoggable(Log.INFO)
        }
    }



    /**
     * Read by the stored closure of the callback-style show, and set by the reward listeners of
     * both show variants.
     */
    private var rewarded = false   // <-- set true on reward, reset on show

    companion object {

        private const val TAG = "RewardedAdsHelperAdMob"

    }

    /* ---------------------------------------------------------------------- */
    /* FullScreenContentCallback                                              */
    /* ---------------------------------------------------------------------- */
    private val fullScreenContentCallback: FullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            Logger.isLoggable(Log.DEBUG)

            // Runs whichever closure the last show installed, then resets it so that it fires only
            // once.
            onAdDismissed()

            onAdDismissed = {}

            // The reload begins by clearing the ad that was shown, so isLoaded stays false until
            // the next load completes.
            reloadAds(context)
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            if (Logger.isLoggable(Log.DEBUG)) {
                adError.message
            }
            // The ad that failed to show is dropped before the failure is reported and a new ad is
            // requested.
            clearInternalAd()
            TrackerUtils.ad_show_failed(AdNetwork.ADMOB, AdFormat.REWARDED, adError.code.toString())
            // The waiting caller goes on, and a new ad is requested as after a dismissal.
            onAdDismissed()
            onAdDismissed = {}
            reloadAds(context)
        }

        override fun onAdShowedFullScreenContent() {
            Logger.isLoggable(Log.DEBUG)
        }

    }
}
