/*
 * Shows the general preferences screen. On pause, it compares the stored preferences with the
 * StaticData values copied when the fragment was created. Each setting that differs sets
 * StaticData.isSettingsChangeNeedRestartApp and sends an analytics event with the new value. This
 * code only ever sets the flag to true.
 */
package app.settings

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class SettingsFragment : PreferenceFragmentCompat() {
    /**
     * Snapshot taken in onCreate; onPause compares against these, so they describe the settings as
     * they were when the screen opened.
     */
    private var theme = 0
    private var themeColor = 0
    private var lang = ""
    private var fontSize = 0
    private var imagesOffline = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        theme = StaticData.theme
        themeColor = StaticData.themeColor
        lang = StaticData.lang
        fontSize = StaticData.fontSize
        imagesOffline = StaticData.images_offline
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_general, rootKey)
        // The extended_settings entry from the XML is removed every time the preferences are
        // built.
        preferenceScreen.removePreferenceRecursively("extended_settings")
    }

    override fun onPause() {
        val preferences = preferenceManager.sharedPreferences

        // Сравниваем значения на момент открытия экрана с сохранёнными: изменения требуют перезапуска приложения
        if (preferences != null) {
            // An unset fontSize reads as 15, so a snapshot of 15 with nothing stored counts as
            // unchanged.
            if (fontSize != preferences.getInt("fontSize", 15)) {
                StaticData.isSettingsChangeNeedRestartApp = true
                TrackerUtils.trackerEvent(
                    getString(R.string.SettingsEventCategory),
                    getString(R.string.SettingsEventActionFontsize), preferences.getInt("fontSize", 15).toString()
                )
            }
            if (lang != preferences.getString("lang", StaticData.DEFAULT_LANG)) {
                StaticData.isSettingsChangeNeedRestartApp = true
                TrackerUtils.trackerEvent(
                    getString(R.string.SettingsEventCategory),
                    getString(R.string.lang), preferences.getString("lang", StaticData.DEFAULT_LANG)!!
                )
            }
            // theme and theme_color are stored as strings and parsed to Int here; a stored value
            // that is not a number throws NumberFormatException.
            if (theme != preferences.getString("theme", "0")?.toInt()!!) {
                StaticData.isSettingsChangeNeedRestartApp = true
                TrackerUtils.trackerEvent(
                    getString(R.string.SettingsEventCategory), getString(
                        R.string.SettingsEventActionThema
                    ), preferences.getString("theme", "0")!!
                )
            }
            // Colour changes are reported under the same theme action label as theme changes and
            // differ only in the value sent.
            if (themeColor != preferences.getString("theme_color", "0")?.toInt()!!) {
                StaticData.isSettingsChangeNeedRestartApp = true
                TrackerUtils.trackerEvent(
                    getString(R.string.SettingsEventCategory), getString(
                        R.string.SettingsEventActionThema
                    ), preferences.getString("theme_color", "0")!!
                )
            }
            if (imagesOffline != preferences.getBoolean("images_offline", false)) {
                StaticData.isSettingsChangeNeedRestartApp = true
                TrackerUtils.trackerEvent(
                    getString(R.string.SettingsEventCategory),
                    getString(R.string.SettingsEventActionImagesOffline), preferences.getBoolean("images_offline", false).toString()
                )
            }

            // Unlike the other settings, this compares with StaticData.mainPageViewType as it is
            // at pause time, not with a snapshot from onCreate. The analytics call takes the
            // parsed Int rather than the string.
            val viewType = preferences.getString("main_page_view_type", "0")!!.toInt()
            if (StaticData.mainPageViewType != viewType) {
                StaticData.isSettingsChangeNeedRestartApp = true
                TrackerUtils.settingsChangeMainView(viewType)
            }
        }
        super.onPause()
    }
}
