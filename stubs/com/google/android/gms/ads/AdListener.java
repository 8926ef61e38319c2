// Stand-in for AdMob's AdListener (play-services-ads is not served).
package com.google.android.gms.ads;

/**
 * No onAdOpened or onAdClosed here, unlike AdMob.
 */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }
}
