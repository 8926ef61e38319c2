// Stand-in for AdMob's AdapterResponseInfo (play-services-ads is not served).
package com.google.android.gms.ads;

public final class AdapterResponseInfo {
    public String getAdSourceName() {
        return "";
    }
}
