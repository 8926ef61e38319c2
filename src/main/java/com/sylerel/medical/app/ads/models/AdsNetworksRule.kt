/*
 * Holds ad rules read by Gson. Field names must match the JSON keys exactly. Because every
 * parameter of AdsNetworksRule has a default, it has a no-argument constructor, so keys missing
 * from the JSON keep these defaults.
 */
package com.sylerel.medical.app.ads.models

/** One set of ad rules, read with Gson from the rules JSON. */
class AdsNetworksRule(
    val maxRetry: Int = 0,
    val timeoutMs: Long = 0,
    val adsNetworkDataList: List<AdsNetworkData> = emptyList(),
    val adsNetworksBanner: List<AdsNetworkBanner> = emptyList(),
    val adsNetworksInterstitial: List<AdsNetworkInterstitial> = emptyList(),
    val adsNetworksRewarded: List<AdsNetworksRewarded> = emptyList(),
)

/**
 * params is nullable, so the JSON may leave it out.
 */
class AdsNetworkData(val classname: String, val orderNum: Int, val params: String?)

class AdUnitParams(val unitId: String)

/**
 * The vars track errors at run time for each banner network, separately from the values read from
 * JSON.
 */
class AdsNetworkBanner(
    val classname: String,
    val priority: Int,
    val params: AdUnitParams,
    var isDisabled: Boolean = false,
    var errorCount: Int = 0,
    var lastErrorTime: Long = 0,
)

/**
 * This field reads the JSON key "is_disabled", while the rewarded rule reads "isDisabled".
 */
class AdsNetworkInterstitial(
    val classname: String,
    val priority: Int,
    val is_disabled: Boolean,
    val params: AdUnitParams,
    val ecpm: Double,
)

class AdsNetworksRewarded(
    val classname: String,
    val priority: Int,
    val isDisabled: Boolean,
    val params: AdUnitParams,
    val ecpm: Double,
)
