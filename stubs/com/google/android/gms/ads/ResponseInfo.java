// Stand-in for AdMob's ResponseInfo (play-services-ads is not served): no adapter ever loaded an ad.
package com.google.android.gms.ads;

public final class ResponseInfo {
    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return null;
    }
}
