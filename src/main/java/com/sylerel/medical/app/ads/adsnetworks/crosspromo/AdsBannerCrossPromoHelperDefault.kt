/*
 * Builds a text view offering ad removal that replaces the container's contents. A tap records the
 * analytics event and opens the premium screen, passing the banner start resource as its source.
 */
package com.sylerel.medical.app.ads.adsnetworks.crosspromo

import android.view.ViewGroup
import android.widget.TextView
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity
import com.sylerel.medical.app.utils.analytics.TrackerUtils

/** Shown when no cross-promo banner is due: an offer to remove ads with premium. */
class AdsBannerCrossPromoHelperDefault(private val parentFrameAds: ViewGroup) : CrossPromoBanner {
    override fun show() {
        val context = parentFrameAds.context
        val view = TextView(context).apply {
            // Uses the same id as the text banner, so code that looks up R.id.crossPromoText finds
            // either one.
            id = R.id.crossPromoText
            setText(R.string.crosspromo_default_text)
            setOnClickListener {
                TrackerUtils.crosspromo_banner_close_ads_premium_bay()
                PremiumBayActivity.start(R.string.BuyEventStartFromBanner, context)
            }
        }
        // Clearing first means only one banner view is ever in the container.
        parentFrameAds.removeAllViews()
        parentFrameAds.addView(view)
        // The container is made visible in case it was hidden before.
        parentFrameAds.visibility = ViewGroup.VISIBLE
    }
}
