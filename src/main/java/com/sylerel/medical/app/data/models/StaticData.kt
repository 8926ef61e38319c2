/*
 * Keeps app settings in memory, loaded from and written back to the default SharedPreferences.
 * loadSettings fills the state once per process under a lock, and on every call it refreshes the
 * display settings and the language; applyTheme and applyLanguage call it first for that reason.
 * Members that call prefs() without a Context need it to have run, because that default reads the
 * lateinit appContext. Setters persist at once, except the dismissed link ids and the links JSON,
 * which stay in memory until save writes a snapshot on a background coroutine.
 */
package com.sylerel.medical.app.data.models

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.UUID

/**
 * App settings over the default shared preferences, which the settings screen writes.
 * loadSettings must run before the members that take no Context.
 */
object StaticData {
    const val DEFAULT_LANG = "en"

    private const val KEY_LANG = "lang"
    private const val KEY_THEME = "theme"
    private const val KEY_THEME_COLOR = "theme_color"
    private const val KEY_FONT_SIZE = "fontSize"
    private const val KEY_IMAGES_OFFLINE = "images_offline"
    private const val KEY_MAIN_PAGE_VIEW_TYPE = "main_page_view_type"
    private const val KEY_SEARCH_MODE = "search_mode"
    private const val KEY_COUNTER = "counter"
    private const val KEY_RATE_STATUS = "rate_status"
    private const val KEY_RATE_TIMESTAMP = "rate_timestamp"
    private const val KEY_RATE_DIALOG_TIME = "rate_dialog_time"
    private const val KEY_RATE_REMINDER_TIME = "rate_reminder_time"
    private const val KEY_NON_PERSONALIZED_ADS = "non_personalized_ads"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_DISMISSED_LINK_IDS = "dismissed_link_ids"
    private const val KEY_LINKS_JSON = "links_json"

    /**
     * Set by every loadSettings call; reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context

    /**
     * Volatile, so a thread reading it outside the synchronized loadSettings sees the write; it
     * only ever goes from false to true.
     */
    @Volatile
    var isLoaded = false
        private set

    var lang = DEFAULT_LANG
        private set
    var theme = 0
        private set
    var themeColor = 0
        private set
    var fontSize = 15
        private set
    var images_offline = false
        private set
    var mainPageViewType = 0
        private set
    var isLowEndDevice = false
        private set
    var isAssetsModuleInstalled = false
    var isSettingsChangeNeedRestartApp = false

    private var launchCount = 0
    private var searchMode = 0
    private var rateStatus = 0
    private var rateTimestamp = 0L
    private var rateDialogTime = 0L
    private var rateReminderTime = 0L
    private var nonPersonalizedAds = false
    private var userId = ""
    /**
     * Filled on the first load and changed in place through dismissedLinkIds; only save persists
     * it.
     */
    private val dismissedIds = HashSet<Int>()
    private var storedLinksJson: String? = null

    private fun prefs(context: Context = appContext): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Reads the settings that the settings screen writes on every call (each start after a restart
     * takes the new values, and the app's resources take the stored language); the launch counter,
     * rate and ads state and the links are read once.
     */
    @Synchronized
    fun loadSettings(context: Context) {
        appContext = context.applicationContext
        // Later calls skip this block, so values written to these keys elsewhere are not read
        // again in this process.
        if (!isLoaded) {
            val settings = prefs()
            searchMode = settings.getInt(KEY_SEARCH_MODE, 0)
            launchCount = settings.getInt(KEY_COUNTER, 0)
            rateStatus = settings.getInt(KEY_RATE_STATUS, 0)
            rateTimestamp = settings.getLong(KEY_RATE_TIMESTAMP, 0L)
            rateReminderTime = settings.getLong(KEY_RATE_REMINDER_TIME, 0L)
            nonPersonalizedAds = settings.getBoolean(KEY_NON_PERSONALIZED_ADS, false)
            // Each stored string is parsed with toInt, and mapTo adds to the existing set rather
            // than replacing it.
            settings.getStringSet(KEY_DISMISSED_LINK_IDS, null)?.mapTo(dismissedIds) { it.toInt() }
            storedLinksJson = settings.getString(KEY_LINKS_JSON, null)
            // The first load stamps the time the rate dialog waits from and the ads user id.
            rateDialogTime = settings.getLong(KEY_RATE_DIALOG_TIME, System.currentTimeMillis())
            userId = settings.getString(KEY_USER_ID, null) ?: UUID.randomUUID().toString()
            // Writing both back keeps the stamp and the id stable across launches, since the
            // defaults above apply only while the keys are absent.
            settings.edit {
                putLong(KEY_RATE_DIALOG_TIME, rateDialogTime)
                putString(KEY_USER_ID, userId)
            }
            isLowEndDevice =
                (appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice
            isLoaded = true
        }
        val settings = prefs()
        // These preferences are stored as strings, so they are parsed here; a value that is not an
        // integer makes toInt throw NumberFormatException.
        theme = settings.getString(KEY_THEME, "0")!!.toInt()
        themeColor = settings.getString(KEY_THEME_COLOR, "0")!!.toInt()
        fontSize = settings.getInt(KEY_FONT_SIZE, 15)
        images_offline = settings.getBoolean(KEY_IMAGES_OFFLINE, false)
        mainPageViewType = settings.getString(KEY_MAIN_PAGE_VIEW_TYPE, "0")!!.toInt()
        val stored = settings.getString(KEY_LANG, DEFAULT_LANG)!!
        // The locale is applied only when the stored language differs from the current one. For
        // example, stored "de" with lang "en" applies de and sets lang, so the next call skips it.
        if (stored != lang) applyLocale(listOf(appContext.resources), stored)
    }

    fun applyLanguage(activity: Activity, lang: String = StaticData.lang) {
        // Runs first so that appContext is set before prefs() reads it.
        loadSettings(activity)
        prefs().edit { putString(KEY_LANG, lang) }
        // Both the activity's and the application's resources are updated, because each holds its
        // own configuration.
        applyLocale(listOf(activity.resources, appContext.resources), lang)
    }

    private fun applyLocale(resourcesList: List<android.content.res.Resources>, lang: String) {
        this.lang = lang
        val locale = Locale.forLanguageTag(lang)
        // This sets the default for the whole process, so Locale-dependent formatting elsewhere
        // follows the chosen language too.
        Locale.setDefault(locale)
        for (resources in resourcesList) {
            val configuration = Configuration(resources.configuration)
            configuration.setLocale(locale)
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
    }

    fun applyTheme(activity: Activity) {
        // Refreshes theme and themeColor from storage before the style is chosen.
        loadSettings(activity)
        // Theme 0 takes the plain style and any other value the _Dark variant; for example,
        // themeColor 2 with theme 1 looks up AppTheme_2_Dark.
        activity.setTheme(getThemeResId(themeColor, if (theme == 0) "" else "_Dark"))
        // A screen with its own toolbar (a NoActionBar theme in the manifest) keeps the window without a bar.
        if (activity.packageManager.getActivityInfo(activity.componentName, 0).theme == R.style.FeatureTheme_NoActionBar) {
            activity.theme.applyStyle(R.style.NoActionBarOverlay, true)
        }
    }

    /** Style "AppTheme_<themeColor><suffix>", or AppTheme when the resources have no such style. */
    fun getThemeResId(themeColor: Int, suffix: String): Int {
        val id = appContext.resources.getIdentifier("AppTheme_$themeColor$suffix", "style", appContext.packageName)
        return if (id != 0) id else R.style.AppTheme
    }

    fun saveThemeColor(themeColor: Int) {
        this.themeColor = themeColor
        // Stored as a string because loadSettings reads this key with getString and then toInt.
        prefs().edit { putString(KEY_THEME_COLOR, themeColor.toString()) }
    }

    fun getSearchMode(): Int = searchMode

    fun getAppVersionName(): String =
        appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName ?: ""

    fun counter(): Int = launchCount

    fun getRateCount(): Int = launchCount

    fun saveCounter(context: Context, counter: Int) {
        launchCount = counter
        prefs(context).edit { putInt(KEY_COUNTER, counter) }
    }

    fun isLaunchCounted(): Boolean = launchCount > 0

    /**
     * True only while the counter is exactly 1, so 0 and 2 both give false.
     */
    fun isReferrerNeeded(): Boolean = launchCount == 1

    fun getRateMode(): Int = rateStatus

    fun setRateStatus(status: Int) {
        rateStatus = status
        prefs().edit { putInt(KEY_RATE_STATUS, status) }
    }

    fun getLastRateTimestamp(): Long = rateTimestamp

    fun saveRateTimestamp(context: Context) {
        rateTimestamp = System.currentTimeMillis()
        prefs(context).edit { putLong(KEY_RATE_TIMESTAMP, rateTimestamp) }
    }

    fun getRateDialogTime(): Long = rateDialogTime

    /** Status 1 means the user already went to the store to rate. */
    fun isRateReminderEnabled(): Boolean = rateStatus != 1

    fun getRateReminderTime(): Long = rateReminderTime

    fun updateRateReminderTime(context: Context) {
        rateReminderTime = System.currentTimeMillis()
        prefs(context).edit { putLong(KEY_RATE_REMINDER_TIME, rateReminderTime) }
    }

    fun isNonPersonalizedAds(): Boolean = nonPersonalizedAds

    fun saveNonPersonalizedAds(context: Context, nonPersonalized: Boolean) {
        nonPersonalizedAds = nonPersonalized
        prefs(context).edit { putBoolean(KEY_NON_PERSONALIZED_ADS, nonPersonalized) }
    }

    fun getUserId(): String = userId

    /**
     * Returns the live set, so callers' additions and removals change what save later persists.
     */
    fun dismissedLinkIds(): MutableCollection<Int> = dismissedIds

    fun linksJson(): String? = storedLinksJson

    fun saveLinksJson(json: String) {
        storedLinksJson = json
    }

    /** Persists the dismissed link ids and the links JSON. */
    fun save(context: Context, scope: CoroutineScope) {
        // The ids and the JSON are copied on the calling thread, so the background write stores
        // the values as they were when save was called.
        val ids = dismissedIds.mapTo(HashSet()) { it.toString() }
        val json = storedLinksJson
        // Returns at once and writes on the IO dispatcher of the given scope; a scope already
        // cancelled skips the write.
        scope.launch(Dispatchers.IO) {
            prefs(context).edit {
                putStringSet(KEY_DISMISSED_LINK_IDS, ids)
                putString(KEY_LINKS_JSON, json)
            }
        }
    }
}
