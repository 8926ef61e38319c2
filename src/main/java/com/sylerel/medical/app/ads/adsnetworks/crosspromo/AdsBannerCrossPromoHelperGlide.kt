/*
 * Puts an ImageView into the container straight away and then loads the banner image with Glide.
 * The show is tracked only when the image is ready. A failed load calls onFailed, and a tap
 * records the click and runs the banner's uri action through onClick.
 */
package com.sylerel.medical.app.ads.adsnetworks.crosspromo

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.sylerel.medical.app.ads.adsnetworks.crosspromo.models.BannerData
import com.sylerel.medical.app.utils.analytics.TrackerUtils

/** An image cross-promo banner loaded with Glide; a failed load asks for the next banner. */
class AdsBannerCrossPromoHelperGlide(
    private val parentFrameAds: ViewGroup,
    private val bannerData: BannerData,
    private val onFailed: () -> Unit,
    private val onClick: (String) -> Unit,
) : CrossPromoBanner {
    override fun show() {
        val view = ImageView(parentFrameAds.context).apply {
            // adjustViewBounds keeps the image's aspect ratio when the view is resized.
            adjustViewBounds = true
            setOnClickListener {
                TrackerUtils.crosspromo_click(bannerData.id)
                onClick(bannerData.uri)
            }
        }
        // The view is in place before the load starts, so the image appears in it when ready.
        parentFrameAds.removeAllViews()
        parentFrameAds.addView(view)
        parentFrameAds.visibility = ViewGroup.VISIBLE
        // Glide.with(view) ties the request to the view's lifecycle.
        Glide.with(view).load(bannerData.image).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                onFailed()
                // Returning false lets Glide go on with its own failure handling on the target.
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                // Unlike the text and Lottie banners, the show is counted only once the image has
                // actually loaded.
                TrackerUtils.crosspromo_show(bannerData.id)
                // Returning false lets Glide set the drawable into the view.
                return false
            }
        }).into(view)
    }
}
