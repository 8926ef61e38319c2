// Stand-in for AdMob's InitializationStatus (play-services-ads is not served): no adapters.
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

/**
 * An interface in AdMob.
 */
public class InitializationStatus {
    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}
