/*
 * Turns each connectivity value into an ads state change. A false value starts cross-promo and
 * marks the banner Offline; a true value runs initAds and then clears manager.isRunning in a
 * finally block, so the flag resets even when init fails or returns early. initAds loads the two
 * rule lists from cached settings or bundled assets, parses them, initialises networks, fills
 * interstitial and rewarded ads, and only then sets isInit and ShowBanner.
 */
package com.sylerel.medical.app.ads

import android.content.Context

import app.util.Logger
import app.util.FileHelper.readAsset

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sylerel.medical.app.ads.AdsManager.StateAdsBanner
import com.sylerel.medical.app.ads.models.AdsNetworksRule
import com.sylerel.medical.app.application.MyApplication

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class AdsInitCollector(
    private val needConsentFormShow: Boolean,
    private val manager: AdsManager,
    private val context: Context
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        Logger.isLoggable(3)

        if (!value) {
            manager.launchInitCrosspromo()
            setBannerState(StateAdsBanner.Offline)
        } else {
            try {
                initAds()
            } finally {
                manager.isRunning = false
            }
        }

        if (Logger.isLoggable(3)) {
            manager.isInit
        }
    }

    private suspend fun initAds() {
        // While consent is still needed, the banner waits in ShowConsent and no network is
        // initialised on this emission.
        if (needConsentFormShow) {
            setBannerState(StateAdsBanner.ShowConsent)
            return
        }

        // Repeated true emissions after a successful init do nothing.
        if (manager.isInit) {
            return
        }

        val type = object : TypeToken<List<AdsNetworksRule>>() {}.type

        // Cached configs fall back to the bundled assets, or "[]" when those are missing too
        val settings = MyApplication.instance.getSettings()
        val rules = settings.adsNetworksJson ?: run {
            val data = readAsset(MyApplication.appContext, "adsnetworks.json") ?: "[]"
            settings.adsNetworksJson =data
            data
        }
        val baseSettings = MyApplication.instance.getSettings()
        val rulesOnlyBase = baseSettings.adsNetworksOnlyBaseJson ?: run {
            val data = readAsset(MyApplication.appContext, "adsnetworks_base_network.json") ?: "[]"
            baseSettings.adsNetworksOnlyBaseJson =data
            data
        }
        if (rules.isNotEmpty()) {
            try {
                manager.adsNetworksRules = Gson().fromJson(rules, type)
                manager.adsNetworksRulesOnlyBaseAds = Gson().fromJson(rulesOnlyBase, type)

                manager.initializeAdsNetworks(context)
                manager.fillInterstitialAdsNetworks(context)
                manager.fillRewardedAds(context)

                // Reached only if parsing and all three setup calls succeed; otherwise isInit
                // stays false and the next true emission tries again.
                manager.isInit = true
                setBannerState(StateAdsBanner.ShowBanner)

            } catch (e: Throwable) {
                // Errors are logged and sent to Crashlytics rather than rethrown, so the collector
                // keeps receiving values.
                Logger.e("AdsManager", e) { initErrorMessage() }
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    private fun setBannerState(state: StateAdsBanner) {
        manager._stateAdsBanner.update { state }
    }

    private fun initErrorMessage() = "init adsManager error"
}
