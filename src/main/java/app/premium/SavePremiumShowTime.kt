/*
 * Records that the premium screen was shown by stamping the current time and incrementing the show
 * count. Both values are updated in PremiumShowStats memory and in the same preferences file that
 * PremiumPrefsLoader reads.
 */
package app.premium

import app.container.AppContainer
import android.content.Context
import android.content.SharedPreferences
import java.util.Calendar

class SavePremiumShowTime {

    public operator fun invoke() {
        val preferences =
            AppContainer.appContext().getSharedPreferences(
                "com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.settings.premium_bay_worker",
                Context.MODE_PRIVATE
            )
        val editor: SharedPreferences.Editor = preferences.edit()

        PremiumShowStats.lastPremiumShowTime = Calendar.getInstance().getTimeInMillis()
        editor.putLong("lastTimePremiumBayActivityShow", PremiumShowStats.lastPremiumShowTime)

        // The count increments from the in-memory value, so PremiumShowStats must already hold the
        // stored count before this runs.
        PremiumShowStats.premiumShowCount++
        editor.putInt("countPremiumBayActivityShow", PremiumShowStats.premiumShowCount)
        // commit writes synchronously and blocks the caller until both values are stored.
        editor.commit()
    }
}
