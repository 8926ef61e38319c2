/*
 * Builds a looping Lottie animation fetched from the banner's image URL and swaps it into the
 * container. A failed fetch calls onFailed, and a tap records the click and runs onClick with the
 * uri.
 */
package com.sylerel.medical.app.ads.adsnetworks.crosspromo

import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.sylerel.medical.app.ads.adsnetworks.crosspromo.models.BannerData
import com.sylerel.medical.app.utils.analytics.TrackerUtils

/** An animated cross-promo banner loaded with Lottie; a failed load asks for the next banner. */
class AdsBannerCrossPromoHelperLottie(
    private val parentFrameAds: ViewGroup,
    private val bannerData: BannerData,
    private val onFailed: () -> Unit,
    private val onClick: (String) -> Unit,
) : CrossPromoBanner {
    override fun show() {
        val view = LottieAnimationView(parentFrameAds.context).apply {
            // The listener is set before setAnimationFromUrl, so a failed fetch is reported.
            setFailureListener { onFailed() }
            // INFINITE makes the animation loop for as long as the view is shown.
            repeatCount = LottieDrawable.INFINITE
            setAnimationFromUrl(bannerData.image)
            setOnClickListener {
                TrackerUtils.crosspromo_click(bannerData.id)
                onClick(bannerData.uri)
            }
            playAnimation()
        }
        parentFrameAds.removeAllViews()
        parentFrameAds.addView(view)
        parentFrameAds.visibility = ViewGroup.VISIBLE
        // The show is tracked as soon as the view is added, before the animation has loaded.
        TrackerUtils.crosspromo_show(bannerData.id)
    }
}
