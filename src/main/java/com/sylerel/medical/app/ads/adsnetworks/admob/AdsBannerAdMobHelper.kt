/*
 * Builds an AdMob anchored adaptive banner sized to the activity's window width and places it in
 * the given container during construction. Construction only lays the view out and attaches
 * AdsBannerListener, which forwards load failures to the cross-promo callback. The ad request
 * itself is sent by show, which also installs a paid-event listener that reports impression
 * revenue to TrackerUtils. The AdView sits in a nullable field so destroy can tear it down; after
 * that, pause, resume and show no longer touch a view.
 */
package com.sylerel.medical.app.ads.adsnetworks.admob

import app.reward.AdFormat
import app.reward.AdNetwork
import app.reward.AdsBanner
import app.reward.AdsNetworkError
import app.util.Logger

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class AdsBannerAdMobHelper(activity: Activity, private val parentFrameAds: ViewGroup, unitId: String, createEventShowCrossPromo: Function1<AdsNetworkError, Unit>) : AdsBanner {
        companion object {
            private const val TAG = "AdsBannerAdMobHelper"
        }

        /**
         * Built on the application context, not the activity, and set to null only by destroy.
         */
        private var adView: AdView? = AdView(activity.getApplicationContext())

        init {
            initAdmob(activity, unitId, createEventShowCrossPromo)
        }

        private fun initAdmob(activity: Activity, unitId: String, createEventShowCrossPromo: (AdsNetworkError) -> Unit) {
            val inlineWidth: Int
            var displayMetrics = activity.getResources().getDisplayMetrics();
            // API 30 and later measure the current window bounds, which follow multi-window sizes;
            // older versions fall back to the display width in pixels.
            if (Build.VERSION.SDK_INT >= 30) {
                val windowBounds = activity.getWindowManager().getCurrentWindowMetrics().getBounds();
                inlineWidth = windowBounds.width();
            } else {
                inlineWidth = displayMetrics.widthPixels;
            }
            // Pixels become dp, truncated: a 1080 px width at density 2.625 gives 411.43, so the
            // banner is requested at 411 dp.
            var adWidthDp = (inlineWidth / displayMetrics.density).toInt();
            var adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidthDp);
            var adView = this.adView;
            if (adView != null) {
                var adView2 = adView;
                adView2.setAdSize(adSize);
                var adHeightPx = adSize.getHeightInPixels(activity);
                adView2.setAdUnitId(unitId);
                adView2.setAdListener(AdsBannerListener(adView, createEventShowCrossPromo));
                val parent = this.parentFrameAds.getParent();
                // If the container's parent has a sponsoredText view, it is hidden; INVISIBLE
                // keeps its space in the layout.
                if (parent is ViewGroup) {
                    var findViewById = parent.findViewById<View>(R.id.sponsoredText);
                    if (findViewById != null) {
                        findViewById.setVisibility(View.INVISIBLE);
                    }
                }
                var adParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeightPx);
                // The container keeps at least the banner's pixel height even before any ad has
                // loaded.
                this.parentFrameAds.setMinimumHeight(adHeightPx);
                val adView4 = this.adView;
                if (adView4 != null) {
                    // A view can have only one parent, and addView throws if it already has one,
                    // so any earlier parent releases it first.
                    if (adView4.getParent() != null) {
                        val adParent = adView4.getParent() as? ViewGroup;
                        if (adParent != null) {
                            adParent.removeView(adView4);
                        }
                    }
                    this.parentFrameAds.addView(adView4, adParams);
                }
            }
        }

        /**
         * The container is emptied and both listeners are swapped for no-ops before
         * AdView.destroy, so later callbacks cannot reach AdsBannerListener or reportPaidEvent.
         */
        override fun destroy() {
            val adView = this.adView
            if (adView != null) {
                parentFrameAds.removeAllViews()
                adView.setAdListener(object : AdListener() {})
                adView.setOnPaidEventListener { adValue -> ignorePaidEventBody(adValue) }
                adView.destroy()
            }
            this.adView = null
        }

        override fun pause() {
            adView?.pause()
        }

        fun removeFromParent(parentFrameAds: ViewGroup) {
            parentFrameAds.removeView(adView)
        }

        override fun resume() {
            adView?.resume()
        }

        override suspend fun show(activity: Activity): Boolean {
            val builder = AdRequest.Builder()
            val bundle = Bundle()
            // Extras passed through the AdMob adapter ask for a collapsible banner anchored at the
            // bottom.
            bundle.putString("collapsible", "bottom")
            val request = builder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle).build()
            val adView = this.adView
            if (adView != null) {
                adView.loadAd(request)
                // Installed after loadAd; the lambda captures this AdView so the report can read
                // its unit id and response info.
                adView.setOnPaidEventListener { adValue -> reportPaidEvent(adView, adValue) }
            }
            // True whether or not a request was sent; the outcome of the load arrives later
            // through AdsBannerListener.
            return true
        }

        fun start() {
        }

        fun stop() {
        }

        private fun ignorePaidEventBody(adValue: AdValue) {
        }

        private fun paidEventListenerName(): String {
            return "OnPaidEventListener";
        }

        private fun reportPaidEvent(adView: AdView, adValue: AdValue) {
            try {
                // Micros become currency units as a Double: 2500 micros gives 0.0025 in the
                // currency named by currencyCode.
                var valueUsd = adValue.getValueMicros() / 1E6;
                var currencyCode = adValue.getCurrencyCode();
                var adRequestUnitId = adView.getAdUnitId();
                var responseInfo = adView.getResponseInfo();
                // Without response info or a loaded adapter there is no ad source to attribute, so
                // the event is dropped unreported.
                if (responseInfo == null) {
                    return;
                }
                var loadedAdapterResponseInfo = responseInfo.getLoadedAdapterResponseInfo();
                if (loadedAdapterResponseInfo == null) {
                    return;
                }
                TrackerUtils.ad_impression_custom_revenue(AdNetwork.ADMOB, loadedAdapterResponseInfo.getAdSourceName(), adRequestUnitId, AdFormat.BANNER, valueUsd, currencyCode);
            } catch (e: Throwable) {
                Logger.logError(TAG, e) { paidEventListenerName() }
                try {
                    FirebaseCrashlytics.getInstance().recordException(e)
                } catch (e1: Throwable) {
                    Logger.logError("ExceptionUtils", e1) { "Failed to record exception: $e" }
                }
            }
        }
}
