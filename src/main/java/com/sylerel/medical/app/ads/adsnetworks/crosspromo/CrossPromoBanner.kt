/*
 * Each implementation's show replaces the container's views with its own banner.
 */
package com.sylerel.medical.app.ads.adsnetworks.crosspromo

/** A cross-promo banner; [show] puts its view into the ad container (main thread). */
interface CrossPromoBanner {
    /**
     * Called with the container already available.
     */
    fun show()
}
