/*
 * Relays AdMob banner events to analytics and, when a load fails, chooses which cross-promo signal
 * goes to the helper's callback.
 */
package com.sylerel.medical.app.ads.adsnetworks.admob

import app.reward.AdFormat
import app.reward.AdNetwork
import app.reward.AdsNetworkError
import app.reward.CrossPromoDismissEvent
import app.reward.CrossPromoNoneEvent
import app.util.Logger

import android.util.Log

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.sylerel.medical.app.utils.analytics.TrackerUtils

class AdsBannerListener(private val adView: AdView, private val createEventShowCrossPromo: Function1<AdsNetworkError, Unit>) : AdListener() {

    public override fun onAdClicked() {
        TrackerUtils.ad_click_custom(AdNetwork.ADMOB, AdFormat.BANNER)
    }

    public override fun onAdFailedToLoad(adError: LoadAdError) {
        // Stays CrossPromoNoneEvent for codes 0, 2, 3 and 9; only code 1 and unlisted codes switch
        // it to CrossPromoDismissEvent. For example, code 3 is tracked and reported as
        // CrossPromoNoneEvent.
        var status: AdsNetworkError = CrossPromoNoneEvent
        if (Logger.isLoggable(3)) {
            adError.getCode()
        }
        // The raw numeric code is tracked as a string before it is classified.
        TrackerUtils.ad_failed_to_load(AdNetwork.ADMOB, AdFormat.BANNER, adError.getCode().toString())
        val errorCode = adError.getCode()
        // AdMob codes: 0 internal error, 1 invalid request, 2 network error, 3 no fill, 9 mediation no fill
        when (errorCode) {
            0 -> {
                Logger.isLoggable(3)
            }
            1 -> {
                Logger.isLoggable(3)
                status = CrossPromoDismissEvent
            }
            2 -> {
                Logger.isLoggable(3)
            }
            3, 9 -> {
                Logger.isLoggable(3)
            }
            else -> {
                // Unlisted codes are logged at error level when that level is loggable, and are
                // treated like an invalid request.
                if (Logger.isLoggable(6)) {
                    Log.e("AdsBannerAdMobHelper", "Unhandled error code: " + adError + ".")
                }
                status = CrossPromoDismissEvent
            }
        }
        // Called exactly once per failed load, after tracking, whichever branch ran.
        this.createEventShowCrossPromo.invoke(status)
    }

    public override fun onAdImpression() {
        TrackerUtils.ad_impression_custom(AdNetwork.ADMOB, AdFormat.BANNER)
    }

    public override fun onAdLoaded() {
        var adView2 = this.adView
        if (Logger.isLoggable(4)) {
            var isCollapsible = adView2.isCollapsible()
        }
    }
}
