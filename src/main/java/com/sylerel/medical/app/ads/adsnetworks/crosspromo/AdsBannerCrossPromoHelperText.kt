/*
 * Shows the banner text in the colours from the remote cross-promo settings, replaces the
 * container's contents and tracks the show at once. A tap records the click and hands the uri to
 * onClick.
 */
package com.sylerel.medical.app.ads.adsnetworks.crosspromo

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import com.sylerel.medical.app.ads.adsnetworks.crosspromo.models.BannerData
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.utils.analytics.TrackerUtils

/** A text cross-promo banner; a click runs the banner's action. */
class AdsBannerCrossPromoHelperText(
    private val parentFrameAds: ViewGroup,
    private val bannerData: BannerData,
    private val onClick: (String) -> Unit,
) : CrossPromoBanner {
    override fun show() {
        // The settings are read on every show, so the colours follow the latest remote values.
        val settings = MyApplication.instance.getSettings().crossPromoSettings
        val view = TextView(parentFrameAds.context).apply {
            // Shares its id with the default banner.
            id = R.id.crossPromoText
            text = bannerData.text
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // both colour settings must be valid colour strings.
            setBackgroundColor(Color.parseColor(settings.backgroundColor))
            setTextColor(Color.parseColor(settings.textColor))
            setOnClickListener {
                TrackerUtils.crosspromo_click(bannerData.id)
                onClick(bannerData.uri)
            }
        }
        parentFrameAds.removeAllViews()
        parentFrameAds.addView(view)
        parentFrameAds.visibility = ViewGroup.VISIBLE
        TrackerUtils.crosspromo_show(bannerData.id)
    }
}
