// Stand-in for AdMob's AdValue (play-services-ads is not served).
package com.google.android.gms.ads;

/**
 * No getPrecisionType here, unlike AdMob's AdValue.
 */
public final class AdValue {
    private final long valueMicros;
    private final String currencyCode;

    AdValue(long valueMicros, String currencyCode) {
        this.valueMicros = valueMicros;
        this.currencyCode = currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
