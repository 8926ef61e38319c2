/*
 * Loads a JSON list of cross-promo links, keeps the banner entries, and for each request picks one
 * and builds a view helper inside the given container. Call init first: it tries the settings URL
 * and caches a successful result to a file, then falls back to that file and then to a bundled raw
 * resource, and configureAds fills the shared banners list. createBanner asks getBannerData for a
 * pick, which applies an interval counter, dismissal and billing filters, and a random choice. A
 * null pick gives the default helper.
 */
package com.sylerel.medical.app.ads.adsnetworks.crosspromo

import app.reward.AdFormat
import ads.BannerType
import android.content.Context
import android.view.ViewGroup
import com.sylerel.medical.app.ads.adsnetworks.crosspromo.extension.getBanner
import com.sylerel.medical.app.ads.adsnetworks.crosspromo.extension.hasBayPremiumSign
import com.sylerel.medical.app.ads.adsnetworks.crosspromo.extension.hasHttpSign
import com.sylerel.medical.app.ads.adsnetworks.crosspromo.extension.hasShareSign
import com.sylerel.medical.app.ads.adsnetworks.crosspromo.helper.JsonHelper
import com.sylerel.medical.app.ads.adsnetworks.crosspromo.models.BannerData
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import app.premium.PremiumLauncher
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import java.util.Random
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.util.Logger
import android.content.Intent
import android.net.Uri
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import org.json.JSONArray
import org.json.JSONException

class NetworkManagerCrossPromo {

    /**
     * Filled only by configureAds and emptied by init; getBannerData reads it on
     * Dispatchers.Default.
     */
    private val banners = ArrayList<BannerData>()
    private var countCrossPromoShow = 0
    private var failedLoadCrossPromo = false

    companion object {
        const val TAG = "NetworkManagerCrossPromo"
    }


    private fun configureAds(links: String) {
        try {
            // A malformed array or entry throws JSONException, caught below, so banners parsed
            // before the bad entry stay in the list.
            val linksArray = JSONArray(links)
            val count = linksArray.length()
            for (i in 0 until count) {
                val ad = linksArray.getJSONObject(i)

                // Only entries whose adType equals the BANNER name are kept; other formats are
                // skipped.
                if (ad.optString("adType") == AdFormat.BANNER.toString()) {
                    banners.add(ad.getBanner())
                } else {
                    Logger.isLoggable(3)
                }
            }
        } catch (e: JSONException) {
            Logger.logError(TAG, e) { "configureAds" }
        }
    }

    private suspend fun getBannerData(): BannerData? {
        return withContext(Dispatchers.Default) {
            if (failedLoadCrossPromo) {
                return@withContext null
            }

            // The old value is compared before the increment. With an interval of 3, requests see
            // 0, 1 and 2 and get a banner; the fourth sees 3, resets to 0 and gets null, so the
            // default banner shows.
            if (countCrossPromoShow++
                >= MyApplication.instance.getSettings().crossPromoSettings.crossPromoBannerInterval
            ) {
                countCrossPromoShow = 0
                return@withContext null
            }

            // Skip listed banner ids and banners promoting this app itself
            val bannersFiltered =
                banners.filter {
                    it.id !in StaticData.dismissedLinkIds()
                            && !it.uri.contains("com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary")
                }

            val bannersData = if (bannersFiltered.isEmpty()) {
                mutableListOf()
            } else if (bannersFiltered.count() > 1) {
                // Shuffling before the stable descending sort puts banners of equal priority in
                // random order.
                bannersFiltered.shuffled().sortedByDescending { it.priority }.toMutableList()
            } else {
                bannersFiltered.toMutableList()
            }

            // When ads are disabled every banner type is kept; otherwise only TEXT banners remain.
            val filteredForBilling = if (PreferencesHelper.isAdsDisabled(MyApplication.appContext)) {
                bannersData
            } else {
                bannersData.filter { it.bannerType == BannerType.TEXT }.toMutableList()
            }

            if (filteredForBilling.isEmpty()) {
                return@withContext null
            }

            // The pick is uniform over the first ten at most. With 15 candidates only indices 0–9
            // can be drawn, so the five lowest-sorted are never shown.
            val minBannerCount = min(filteredForBilling.count(), 10)

            return@withContext filteredForBilling
                .toList()[Random().nextInt(minBannerCount)]
        }
    }


    suspend fun createBanner(parentFrameAds: ViewGroup, nextCrossPromo: () -> Unit): CrossPromoBanner {
        return withContext(Dispatchers.Default) {

            val bannerData = getBannerData()

            val context = parentFrameAds.context
            // The value is checked in the order link, premium, share, and only the first match
            // acts; nextCrossPromo runs after any click, even when nothing matched.
            val itemClickListener: (String) -> Unit = { value ->
                if (value.hasHttpSign) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(value)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } else if (value.hasBayPremiumSign) {
                    // Only the text after the first slash is passed, so "x/abc" gives "abc".
                    context.startActivity(PremiumLauncher.createIntent(context, "from_banner", value.substringAfter("/")))
                } else if (value.hasShareSign) {
                    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, value.substringAfter("/"))
                    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }

                nextCrossPromo()
            }

            if (bannerData == null) {
                AdsBannerCrossPromoHelperDefault(parentFrameAds)
            } else {
                when (bannerData.bannerType) {
                    BannerType.SINGLE_IMAGE -> AdsBannerCrossPromoHelperGlide(parentFrameAds, bannerData, nextCrossPromo, itemClickListener)
                    BannerType.LOTTIE -> AdsBannerCrossPromoHelperLottie(parentFrameAds, bannerData, nextCrossPromo, itemClickListener)
                    BannerType.TEXT -> AdsBannerCrossPromoHelperText(parentFrameAds, bannerData, itemClickListener)
                }
            }
        }
    }

    suspend fun init(context: Context) {
        // Clearing first keeps a repeated init from duplicating banners.
        banners.clear()

        var linksData = JsonHelper.getJsonObject(MyApplication.instance.getSettings().promoLinksUrl)

        if (linksData != null) {
            JsonHelper.setJsonToFile(context, linksData)
        } else {
            // This fallback runs only when the URL gives nothing, so the cached file holds the
            // last successful download.
            linksData = JsonHelper.getJsonFromFile(context)

            if (linksData == null) {
                linksData = JsonHelper.getJsonFromRaw(context, R.raw.links)
            }
        }
        if (linksData != null) {
            configureAds(linksData)
        }
    }
}
