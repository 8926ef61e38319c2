/*
 * Creates a banner for one network's unitId and stores it in bannerRef so the caller can reach it.
 * bannerRef holds whatever createBanner returns, before any error fires. On a load error, the
 * callback first disables that network with the error and then asks for the next one, which forms
 * a fallback chain across networks.
 */
package com.sylerel.medical.app.ads

import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import app.reward.AdsBanner
import app.reward.AdsNetworkError
import app.reward.AdsNetworkManager
import app.util.Logger

import com.sylerel.medical.app.ads.models.AdsNetworkBanner

import kotlin.jvm.internal.Ref

internal suspend fun loadBanner(
    bannerRef: Ref.ObjectRef<AdsBanner?>,
    networkManager: AdsNetworkManager,
    activity: AppCompatActivity,
    parentFrameAds: ViewGroup,
    adsNetworkBanner: AdsNetworkBanner,
    disableAdsNetwork: (AdsNetworkBanner, AdsNetworkError) -> Unit,
    nextAdsNetwork: () -> Unit
) {
    val unitId = adsNetworkBanner.params.unitId
    bannerRef.element = kotlin.run { networkManager.createBanner(activity, parentFrameAds, unitId, onError = { adError ->
            if (Logger.isLoggable(3)) {
                adsNetworkBanner.classname
            }
            disableAdsNetwork(adsNetworkBanner, adError)
            nextAdsNetwork()
        }) }
}
