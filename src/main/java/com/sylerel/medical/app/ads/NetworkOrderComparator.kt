/*
 * Orders network managers by orderNum ascending, so orderNum 1 comes before orderNum 3.
 */
package com.sylerel.medical.app.ads

import app.reward.AdsNetworkManager

import kotlin.comparisons.compareValues

internal class NetworkOrderComparator : Comparator<AdsNetworkManager> {
    override fun compare(a: AdsNetworkManager, b: AdsNetworkManager): Int {
        return compareValues(a.orderNum, b.orderNum)
    }
}
