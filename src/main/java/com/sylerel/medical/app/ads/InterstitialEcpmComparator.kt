/*
 * Orders interstitial networks by ecpm descending, since b is compared to a, so ecpm 5 sorts
 * before ecpm 2.
 */
package com.sylerel.medical.app.ads

import com.sylerel.medical.app.ads.models.AdsNetworkInterstitial

import kotlin.comparisons.compareValues

internal class InterstitialEcpmComparator : Comparator<AdsNetworkInterstitial> {
    override fun compare(a: AdsNetworkInterstitial, b: AdsNetworkInterstitial): Int {
        return compareValues(b.ecpm, a.ecpm)
    }
}
