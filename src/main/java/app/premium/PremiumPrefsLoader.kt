package app.premium

import android.content.Context
import android.content.SharedPreferences

class PremiumPrefsLoader(private val context: Context) {

    /**
     * Side effect: the stored counters are copied into PremiumShowStats. Missing keys read as 0. This is
     * the same file SavePremiumShowTime writes.
     */
    public operator fun invoke(): SharedPreferences {
        return context.getSharedPreferences(
            "com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.settings" + ".premium_bay_worker",
            Context.MODE_PRIVATE,
        ).apply {
            PremiumShowStats.lastPremiumShowTime = getLong("lastTimePremiumBayActivityShow", 0)
            PremiumShowStats.premiumShowCount = getInt("countPremiumBayActivityShow", 0)
            // The rewarded-ads timestamp is read but not kept.
            getLong("lastTimeRewardedAdsDialogShow", 0)
            PremiumShowStats.rewardedAdsShowCount = getInt("countRewardedAdsDialogShow", 0)
        }
    }
}
