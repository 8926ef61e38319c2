/*
 * Holds the app's tunable settings for rate dialogs, fullscreen ads, the scanner, PDF export,
 * spellcheck, rewards and image search in one mutable object. Its companion names each setting's
 * string key and builds a key-to-fallback map. The same companion default objects seed the six
 * structured fields, and four of them also go into that map as Gson JSON. fetchRemoteConfig hands
 * this object to RemoteConfigLoader on the IO dispatcher. Read-only properties such as
 * scannerFreeCountCycle and soundEx1 forward to their backing vars, so they always show the
 * current value.
 */
package app.config

import android.graphics.Color
import app.searchimage.ImageSearchParams
import app.strings.TaggedHolder
import com.google.gson.Gson
import com.sylerel.medical.app.ads.models.toCrossPromoSettings
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.common.MenuAnimationsParams
import com.sylerel.medical.app.ui.common.MenuItemParams
import com.sylerel.medical.app.utils.remoteConfig.models.ConfigSpellcheck
import com.sylerel.medical.app.utils.remoteConfig.models.ConfigSpellcheckForLang
import com.sylerel.medical.app.utils.remoteConfig.models.RateConfig
import com.sylerel.medical.app.utils.remoteConfig.models.RewardByEnterAppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * Holds config values as plain fields. Their initial values apply until something assigns new
 * ones, and they are set separately from createDefaults. For example, fulltextActiveCount starts at 2
 * while fulltext_active_count_from_install defaults to 3.
 */
class RemoteConfig {

    /**
     * Each constant is the lookup key for one entry in the map from createDefaults; HashMap
     * lookups are case-sensitive, so a key such as the mixed-case adCel one matches only as
     * spelled.
     */
    companion object {
        const val KEY_RATE_DIALOG_FIRST_START_COUNT = "rate_dialog_first_start_count"
        const val KEY_RATE_DIALOG_CURRENTS_DAY_DIFFERENCE = "rate_dialog_currents_day_difference"
        const val KEY_RATE_DIALOG_AFTER_THE_FIRST_CURRENTS_DAY_DIFFERENCE = "rate_dialog_after_the_first_currents_day_difference"
        const val KEY_RATE_DIALOG_NEW_IN_APP_REVIEW = "rate_dialog_is_new_in_app_review"
        const val KEY_FULLSCREEN_ADS_COUNT_FROM_INSTALL = "fullscreen_ads_count_from_install"
        const val KEY_FULLSCREEN_ADS_COUNT_FROM_START_APP = "fullscreen_ads_count_from_start_app"
        const val KEY_FULLSCREEN_ADS_CYCLE_COUNT = "fullscreen_ads_cycle_count"
        const val KEY_CROSSPROMO_SETTINGS = "crosspromo_settings"
        const val KEY_SCANNER_ACTIVE_COUNT_FROM_INSTALL = "scanner_active_count_from_install"
        const val KEY_SCANNER_ACTIVE_COUNT_TO_START_ADS = "scanner_active_count_to_start_ads"
        const val KEY_SCANNER_ACTIVE_REWARDED_DIALOG_OK_COLOR = "scanner_active_rewarded_dialog_ok_color"
        const val KEY_SCANNER_ACTIVE_REWARDED_DIALOG_CANCEL_COLOR = "scanner_active_rewarded_dialog_cancel_color"
        const val KEY_SCANNER_ACTIVE_REWARDED_DIALOG_BAY_PREMIUM_COLOR = "scanner_active_rewarded_dialog_bay_premium_color"
        const val KEY_PDF_EXPORT_JSON_URL = "pdf_export_json_url"
        const val KEY_PDF_EXPORT_REPEAT_COUNT = "pdf_export_repeat_count"
        const val KEY_PDF_EXPORT_REPEAT_SPEED = "pdf_export_repeat_speed"
        const val KEY_FEATURE_PROMO_LINKS_ENABLED = "feature_promo_links"
        const val KEY_PROMO_LINKS_URL = "promo_links_url"
        const val KEY_ADCEL_BANNER_REFRESH_INTERVAL = "adCel_banner_refresh_interval"
        const val KEY_CONFIG_SPELLCHECK = "config_spellcheck"
        const val KEY_REWARD_BY_ENTER_APP = "reward_by_enter_app_config"
        const val KEY_MAIN_PAGE_VIEW_TYPE = "main_page_view_type"
        const val KEY_FULLTEXT_ACTIVE_COUNT_FROM_INSTALL = "fulltext_active_count_from_install"
        const val KEY_THEME_COLOR = "theme_color"
        const val KEY_PREMIUM_BAY_PACK_URL = "premium_bay_pack_url"
        const val KEY_PREMIUM_BAY_DAY_DIFERENCE = "premium_bay_day_difference"
        const val KEY_PREMIUM_BAY_PURCHASE_SCREEN_DAYS = "premium_bay_number_of_days_before_purchase_screen"
        const val KEY_PREMIUM_BAY_VIEWS_BEFORE_PURCHASE_SCREEN = "premium_bay_number_of_views_rewarded_before_purchase_screen"
        const val KEY_AUTH_SERVICE_SOUNDEX = "auth_service_soundex1"
        const val KEY_AUTH_SERVICE_SOUNDEX_PART = "auth_service_soundexpart"
        const val KEY_SEARCH_BY_IMAGE_SERVICE_PARAMS = "features_search_by_image_service_params"
        const val KEY_MENU_ANIMATIONS_PARAMS = "menu_animations_params"
        const val KEY_SEARCH_BY_IMAGE_BUTTON_VISIBLE = "show_button_search_by_image"
        const val KEY_QA_WITH_CITATIONS_SERVICE_PARAMS = "features_qa_with_citations_service_params"

        /**
         * Built once per process and shared: every RemoteConfig starts its matching field pointing
         * at these same instances, not copies.
         */
        val crossPromoDefaults = toCrossPromoSettings("#5FD1DF","#5C16CC",45000,false, 5)
        /**
         * Holds only an "all" entry, disabled, so with these defaults every language falls through
         * to it in currentSpellcheckForLang.
         */
        val spellcheckDefaults = ConfigSpellcheck(mapOf("all" to ConfigSpellcheckForLang(false)))
        val rewardConfigDefaults = RewardByEnterAppConfig(1, mapOf(1 to 3, 2 to 3, 3 to 5, 10 to 10))
        val searchByImageParamsDefaults = ImageSearchParams()
        val menuAnimationsDefaults = MenuAnimationsParams(emptyMap<String, MenuItemParams>())
        val qaCitationsDefaults = QaCitationsParams()

        /**
         * Volatile, so a RemoteConfig stored here on one thread is seen by readers on other
         * threads without a lock.
         */
        @Volatile
        var instance: RemoteConfig? = null

        /**
         * Builds a new map on each call, so callers may change it freely. Values mix types: Int,
         * Boolean and String entries; JSON text for the cross-promo, spellcheck, reward and
         * image-search settings; and the menu-animation and citations objects stored unconverted.
         * A reader must know each key's type to cast its value.
         */
        fun createDefaults(remoteConfig: RemoteConfig, gson: Gson): HashMap<String, Any> {
            val defaults = HashMap<String, Any>()
            defaults[KEY_RATE_DIALOG_FIRST_START_COUNT] = 2
            defaults[KEY_RATE_DIALOG_CURRENTS_DAY_DIFFERENCE] = 0
            defaults[KEY_RATE_DIALOG_AFTER_THE_FIRST_CURRENTS_DAY_DIFFERENCE] = 1
            defaults[KEY_RATE_DIALOG_NEW_IN_APP_REVIEW] = false
            defaults[KEY_FULLSCREEN_ADS_COUNT_FROM_INSTALL] = 3
            defaults[KEY_FULLSCREEN_ADS_COUNT_FROM_START_APP] = 0
            defaults[KEY_FULLSCREEN_ADS_CYCLE_COUNT] = 4
            // Stored as JSON text, so reading it back needs Gson to parse it into the settings
            // type.
            defaults[KEY_CROSSPROMO_SETTINGS] = gson.toJson(crossPromoDefaults)
            defaults[KEY_SCANNER_ACTIVE_COUNT_FROM_INSTALL] = 3
            defaults[KEY_SCANNER_ACTIVE_COUNT_TO_START_ADS] = 2
            defaults[KEY_SCANNER_ACTIVE_REWARDED_DIALOG_OK_COLOR] = "#5FD1DF"
            defaults[KEY_SCANNER_ACTIVE_REWARDED_DIALOG_CANCEL_COLOR] = "#99a5a299"
            defaults[KEY_SCANNER_ACTIVE_REWARDED_DIALOG_BAY_PREMIUM_COLOR] = "#5896F4"
            defaults[KEY_PDF_EXPORT_JSON_URL] = ""
            defaults[KEY_PDF_EXPORT_REPEAT_COUNT] = 4
            defaults[KEY_PDF_EXPORT_REPEAT_SPEED] = 1
            defaults[KEY_FEATURE_PROMO_LINKS_ENABLED] = false
            defaults[KEY_PROMO_LINKS_URL] = ""
            defaults[KEY_ADCEL_BANNER_REFRESH_INTERVAL] = 25
            defaults[KEY_CONFIG_SPELLCHECK] = gson.toJson(spellcheckDefaults)
            defaults[KEY_REWARD_BY_ENTER_APP] = gson.toJson(rewardConfigDefaults)
            defaults[KEY_MAIN_PAGE_VIEW_TYPE] = -1
            defaults[KEY_FULLTEXT_ACTIVE_COUNT_FROM_INSTALL] = 3
            // Read from StaticData when this runs, so a later change to StaticData.themeColor does
            // not reach a map that is already built.
            defaults[KEY_THEME_COLOR] = StaticData.themeColor
            defaults[KEY_PREMIUM_BAY_PACK_URL] = ""
            defaults[KEY_PREMIUM_BAY_DAY_DIFERENCE] = 7
            defaults[KEY_PREMIUM_BAY_PURCHASE_SCREEN_DAYS] = 1
            defaults[KEY_PREMIUM_BAY_VIEWS_BEFORE_PURCHASE_SCREEN] = 0
            defaults[KEY_AUTH_SERVICE_SOUNDEX] = ""
            defaults[KEY_AUTH_SERVICE_SOUNDEX_PART] = ""
            defaults[KEY_SEARCH_BY_IMAGE_SERVICE_PARAMS] = gson.toJson(searchByImageParamsDefaults)
            defaults[KEY_MENU_ANIMATIONS_PARAMS] = menuAnimationsDefaults
            defaults[KEY_SEARCH_BY_IMAGE_BUTTON_VISIBLE] = false
            defaults[KEY_QA_WITH_CITATIONS_SERVICE_PARAMS] = qaCitationsDefaults
            return defaults
        }
    }

    var showButtonSearchByImage = false
    /**
     * Volatile gives visibility across threads, not atomicity, so a read-then-write of this flag
     * by two threads can still interleave.
     */
    @Volatile var isFetched: Boolean = false
    var rateDialogCurrentsDayDifference: Int = 0
    var isNewInAppReview = false
    var fullscreenAdsFromStartApp = 0
    var adsNetworksJson: String? = null
    var adsNetworksOnlyBaseJson: String? = null
    var premiumBayRewardedViewsBeforePurchase = 0
    var rateDialogFirstStartCount = 2
    var rateDialogAfterFirstDayDifference = 1
    var fullscreenAdsCount = 3
    var fullscreenAdsCycleCount = 4
    var scannerActiveCount = 3
    var scannerActiveCountToStartAds = 2
    var fulltextActiveCount = 2
    /**
     * These forward to the vars on every read, so after scannerActiveCount is set to 5,
     * scannerFreeCountFromInstall returns 5 as well.
     */
    val scannerFreeCountFromInstall: Int get() = scannerActiveCount
    val scannerFreeCountCycle: Int get() = scannerActiveCountToStartAds
    val fulltextFreeCountFromInstall: Int get() = fulltextActiveCount
    /**
     * Starts as the shared companion default; reassigning the var replaces it for this object
     * only.
     */
    var crossPromoSettings = crossPromoDefaults
    val remoteStrings = TaggedHolder(5)
    /**
     * Parsed once at construction. Color.parseColor takes #RRGGBB or #AARRGGBB, so the eight-digit
     * cancel color carries its alpha first. Editing the default strings in createDefaults does not
     * change these ints.
     */
    var okColor = Color.parseColor("#5FD1DF")
    var cancelColor = Color.parseColor("#99a5a299")
    var bayPremiumColor = Color.parseColor("#5896F4")
    var pdfExportJsonUrl = ""
    var pdfExportRepeats = 4
    var pdfExportRepeatSpeed = 1
    var promoLinksUrl = ""
    var showLinksInDetailView = false
    val rateConfig = RateConfig()
    var spellcheckConfig = spellcheckDefaults
    var premiumBayPackUrl = ""
    var premiumBayDayDifference = 7
    var premiumBayDaysBeforePurchase = 1
    var rewardConfig = rewardConfigDefaults
    val rewardSettings: RewardByEnterAppConfig get() = rewardConfig
    var premiumBayPurchaseDays = 3
    var authServiceSoundex = ""
    var authServiceSoundexPart = ""
    val soundEx1: String get() = authServiceSoundex
    val soundexPart: String get() = authServiceSoundexPart
    var searchByImageParams = searchByImageParamsDefaults
    var menuAnimationsParams = menuAnimationsDefaults
    var qaCitationsParams = qaCitationsDefaults

    /**
     * A kotlinx Mutex is not reentrant: a coroutine that already holds it and locks it again
     * suspends forever.
     */
    val fetchMutex = Mutex()

    /**
     * Gives the same result as currentSpellcheckForLang, resolved against StaticData.lang at the
     * moment of the call.
     */
    fun searchSettings(): ConfigSpellcheckForLang = currentSpellcheckForLang()

    /**
     * Tries StaticData.lang first, then "all", then a disabled setting. For example, if langs
     * holds "en" and "all", lang "en" gets its own entry and "de" gets "all". With an empty map,
     * every language gets ConfigSpellcheckForLang(false).
     */
    fun currentSpellcheckForLang(): ConfigSpellcheckForLang {
        return when {
            spellcheckConfig.langs.containsKey(StaticData.lang) -> spellcheckConfig.langs[StaticData.lang]!!
            spellcheckConfig.langs.containsKey("all") -> spellcheckConfig.langs["all"]!!
            else -> ConfigSpellcheckForLang(false)
        }
    }

    /**
     * Suspends the caller, without blocking its thread, until RemoteConfigLoader.load returns on
     * the IO dispatcher. Any exception the loader throws is rethrown to the caller.
     */
    suspend fun fetchRemoteConfig() {
        withContext(Dispatchers.IO) {
            RemoteConfigLoader(this@RemoteConfig).load()
        }
    }


}
