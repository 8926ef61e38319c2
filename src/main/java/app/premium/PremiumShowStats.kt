/*
 * Keeps the counters as in-memory mutable fields; init runs PremiumPrefsLoader with the
 * application context once, when the object is first accessed.
 */
package app.premium

import com.sylerel.medical.app.application.MyApplication

/** Show counters of the premium screen and the rewarded dialog, read from their preferences on first use. */
object PremiumShowStats {
    var lastPremiumShowTime: Long = 0
    var premiumShowCount: Int = 0
    var rewardedAdsShowCount: Int = 0

    init {
        PremiumPrefsLoader(MyApplication.appContext)()
    }
}
