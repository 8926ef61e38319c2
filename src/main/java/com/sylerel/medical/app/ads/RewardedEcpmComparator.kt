/*
 * Orders rewarded networks by ecpm descending by comparing b to a, so ecpm 8 sorts before ecpm 3.
 */
package com.sylerel.medical.app.ads

import com.sylerel.medical.app.ads.models.AdsNetworksRewarded

import kotlin.comparisons.compareValues

internal class RewardedEcpmComparator : Comparator<AdsNetworksRewarded> {
    override fun compare(a: AdsNetworksRewarded, b: AdsNetworksRewarded): Int {
        return compareValues(b.ecpm, a.ecpm)
    }
}
