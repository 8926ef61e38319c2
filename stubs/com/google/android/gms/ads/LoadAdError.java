// Stand-in for AdMob's LoadAdError (play-services-ads is not served).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /**
     * noFill and noFillSet exist only here, and AdMob's getResponseInfo is absent.
     */
    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad network on this build");
    }

    /** True when every load is to report no fill: system property ads.nofill or environment ADS_NO_FILL. */
    public static boolean noFillSet() {
        String value = System.getProperty("ads.nofill", System.getenv("ADS_NO_FILL"));
        return value != null && !value.isEmpty() && !value.equals("0") && !value.equals("false");
    }
}
