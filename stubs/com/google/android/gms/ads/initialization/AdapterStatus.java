// Stand-in for AdMob's AdapterStatus (play-services-ads is not served).
package com.google.android.gms.ads.initialization;

/**
 * No getInitializationState here.
 */
public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
