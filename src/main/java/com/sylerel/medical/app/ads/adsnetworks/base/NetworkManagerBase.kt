/*
 * Declares what each ad network manager provides: its network, an order number and a
 * sponsored-text setting, async setup, a settings string, and hooks that get the shared
 * string-keyed manager maps. It also builds rewarded, interstitial and banner helpers and passes
 * on activity lifecycle and consent calls.
 */
package com.sylerel.medical.app.ads.adsnetworks.base

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.sylerel.medical.app.ads.AdsConst

interface NetworkManagerBase {

    val sponsoredTextVisible: Int
    val orderNum: Int

    fun getNetwork(): AdsConst.NETWORKS

    suspend fun init(context: Context)

    fun setParams(
        orderNum: Int,
        params: String
    )

    fun connectParams(registeredParams: MutableMap<String, NetworkManagerBase>)
    fun connectBanners(registeredBanners: MutableMap<String, NetworkManagerBase>)
    fun connectInterstitial(registeredInterstitial: MutableMap<String, NetworkManagerBase>)
    fun connectRewarded(registeredRewarded: MutableMap<String, NetworkManagerBase>)

    /**
     * disableAndNextAdsNetwork is passed to each created helper, to be called when this network
     * should give way to the next.
     */
    fun createRewarded(
        context: Context,
        adUnitId: String,
        disableAndNextAdsNetwork: () -> Unit
    ) : RewardedAdsHelper

    fun createInterstitial(
        context: Context,
        adUnitId: String,
        disableAndNextAdsNetwork: () -> Unit
    ): InterstitialAdsHelper

    /**
     * Suspends and may return null, so callers must handle having no banner.
     */
    suspend fun createBanner(
        activity: Activity,
        parentFrameAds: ViewGroup,
        unitId: String,
        disableAndNextAdsNetwork: () -> Unit
    ): AdsBannerBaseHelper?

    fun onPause(activity: Activity)
    fun onResume(activity: Activity)
    fun onDestroy(activity: Activity)

    fun setNonPersonalizedAdsStatus(context: Context, nonPersonalized: Boolean)
}
