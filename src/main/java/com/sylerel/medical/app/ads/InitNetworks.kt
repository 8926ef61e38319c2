/*
 * Initialises every network in ascending orderNum order; a failure in one is logged, and the loop
 * goes on to the next.
 */
package com.sylerel.medical.app.ads

import android.content.Context

import app.util.Logger

import java.util.Objects

internal suspend fun AdsManager.initNetworks(context: Context) {
    if (Logger.isLoggable(3)) {
        Objects.toString(networks)
    }

    // sortedWith returns a sorted copy, so networks with orderNum 2, 1, 3 initialise as 1, 2, 3.
    networks.sortedWith(NetworkOrderComparator()).forEach { network ->
        try {
            if (Logger.isLoggable(3)) {
                Objects.toString(network.network)
            }
            network.init(context)

            if (Logger.isLoggable(3)) {
                Objects.toString(network.network)
            }
        } catch (e: Throwable) {
            Logger.e("AdsManager", e) { "initializeAdsNetworks start failed networks ${network.network}" }
        }
    }

    Logger.isLoggable(3)
}
