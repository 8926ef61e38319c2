// Stand-in for AdMob's AdMobAdapter (play-services-ads is not served): named only as the key of request extras.
package com.google.ads.mediation.admob;

/**
 * No members here, unlike AdMob's adapter.
 */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
