/*
 * Fills a shared RemoteConfig instance from Firebase Remote Config. load() holds the instance's
 * fetchMutex for the whole run. Under that lock it builds a Gson that knows CrossPromoSettings,
 * uses RemoteConfig.createDefaults to make and install the defaults, then fetches and activates
 * with a timeout. After that it copies each key into the instance's fields, parsing JSON keys with
 * Gson and color keys with Color.parseColor. A JSON value that fails to parse is passed to
 * recordException, which reports it to Crashlytics. isFetched on the instance records whether the
 * fetch succeeded, so later calls either return at once or try again.
 */
package app.config

import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import app.searchimage.ImageSearchParams
import app.util.Logger
import app.util.FileHelper.readAsset
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.GsonBuilder
import com.sylerel.medical.app.ads.models.CrossPromoSettings
import com.sylerel.medical.app.ads.models.CrossPromoSettingsAdapter
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.common.MenuAnimationsParams
import com.sylerel.medical.app.utils.remoteConfig.models.ConfigSpellcheck
import com.sylerel.medical.app.utils.remoteConfig.models.RewardByEnterAppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout

/**
 * Загрузчик настроек RemoteConfig
 *
 * @param initialConfig экземпляр класса настроек
 */
internal class RemoteConfigLoader(
    private val initialConfig: RemoteConfig
) {
    /** Инициализация Firebase RemoteConfig и загрузка настроек */
    suspend fun load() {
        Logger.isLoggable(Log.DEBUG)
        // This fast path skips the mutex once a load has completed. isFetched only becomes true
        // at the end of the locked block.
        if (initialConfig.isFetched) return

        // Concurrent callers queue on a mutex owned by the RemoteConfig instance, not by this
        // loader, so loaders sharing one instance never fetch or write fields at the same time.
        initialConfig.fetchMutex.withLock {
            // Checked again inside the lock: a caller that waited while another coroutine's load
            // succeeded returns here without a second fetch.
            if (initialConfig.isFetched) return@withLock

            Logger.isLoggable(Log.DEBUG)

            // Stays false if the outer runCatching fails before the fetch is reached, for example
            // when createDefaults or setDefaultsAsync throws, so the next load starts over from
            // the beginning.
            var fetched = false
            // Любая ошибка прерывает загрузку оставшихся настроек
            kotlin.runCatching {
                // One Gson serves createDefaults and every fromJson below, so the
                // CrossPromoSettings adapter must be registered before create(). Pretty printing
                // only changes text written by toJson and has no effect on parsing.
                val gson = GsonBuilder().apply {
                    registerTypeAdapter(CrossPromoSettings::class.java, CrossPromoSettingsAdapter())
                    setPrettyPrinting()
                }.create()

                // Built before any network call so that every getter below has a fallback once the
                // defaults are installed, even if the fetch fails.
                val defaults = RemoteConfig.createDefaults(initialConfig, gson)

                // getInstance returns the singleton of the default Firebase app, so the settings
                // and defaults applied here are shared with every other user of it in the process.
                val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
                // A 30-second fetch timeout; the coroutine timeout further down is sized against
                // this value.
                val configSettings = FirebaseRemoteConfigSettings.Builder()
                    .setFetchTimeoutInSeconds(30L)
                    .build()
                firebaseRemoteConfig.setConfigSettingsAsync(configSettings)

                Logger.isLoggable(Log.DEBUG)
                // Awaited so the defaults are in place before any value is read. A failure here
                // throws into the outer runCatching, which skips the fetch and leaves fetched
                // false.
                firebaseRemoteConfig.setDefaultsAsync(defaults).await()
                // activate() is started on the main dispatcher in the application scope and is not
                // awaited. It may finish before or after the fetchAndActivate below, and load()
                // does not wait for it.
                MyApplication.instance().applicationScope.launch(Dispatchers.Main) {
                    firebaseRemoteConfig.activate()
                }

                Logger.isLoggable(Log.DEBUG)
                // This timeout is 500 ms above the 30-second fetch timeout, so the Firebase
                // timeout normally fires first. If either one fails, the values below are read from
                // the defaults and the last activated values, and a later load fetches again.
                fetched = runCatching {
                    withTimeout(30500L) {
                        firebaseRemoteConfig.fetchAndActivate().await()
                    }
                }.onFailure { e -> Logger.logError(TAG, e) { "fetch failed: ${e.message}" } }.isSuccess
                Logger.isLoggable(Log.DEBUG)

                // getLong returns the fetched value, else the default, else 0. toInt keeps only
                // the low 32 bits, so 2147483648 would become -2147483648.
                initialConfig.rateDialogFirstStartCount =
                    firebaseRemoteConfig.getLong("rate_dialog_first_start_count").toInt()
                initialConfig.rateDialogCurrentsDayDifference =
                    firebaseRemoteConfig.getLong("rate_dialog_currents_day_difference").toInt()
                initialConfig.rateDialogAfterFirstDayDifference =
                    firebaseRemoteConfig.getLong("rate_dialog_after_the_first_currents_day_difference")
                        .toInt()
                // getBoolean yields false when the key has neither a fetched value nor a default.
                initialConfig.isNewInAppReview =
                    firebaseRemoteConfig.getBoolean("rate_dialog_is_new_in_app_review")
                initialConfig.fullscreenAdsCount =
                    firebaseRemoteConfig.getLong("fullscreen_ads_count_from_install").toInt()
                initialConfig.fullscreenAdsFromStartApp =
                    firebaseRemoteConfig.getLong("fullscreen_ads_count_from_start_app").toInt()
                initialConfig.fullscreenAdsCycleCount =
                    firebaseRemoteConfig.getLong("fullscreen_ads_cycle_count").toInt()

                val value = firebaseRemoteConfig.getString("isDebugLogging")
                // An empty string means the key has neither a server value nor a default. In that
                // case the previous adsNetworksJson is kept.
                if (value.isNotEmpty()) {
                    initialConfig.adsNetworksJson = value
                }

                // Only a non-empty string replaces adsNetworksOnlyBaseJson; otherwise the earlier
                // value is kept.
                val baseAds = firebaseRemoteConfig.getString("adsNetworksDataOnlyBaseAds")
                if (baseAds.isNotEmpty()) {
                    initialConfig.adsNetworksOnlyBaseJson = baseAds
                }

                // In debug logging mode, if neither key supplied ad network JSON, the bundled
                // adsnetworks.json asset is used. If readAsset returns null, "{}" is used instead,
                // so the field is not null after this step in that mode.
                val isDebugLogging = Logger.isLoggable(Log.DEBUG)
                if (isDebugLogging) {
                    if (initialConfig.adsNetworksJson == null) {
                        initialConfig.adsNetworksJson =
                            readAsset(MyApplication.appContext(), "adsnetworks.json") ?: "{}"
                    }
                }

                val crosspromoSettingsJson =
                    firebaseRemoteConfig.getString("crosspromo_settings")
                Logger.isLoggable(Log.DEBUG)
                // An empty string skips parsing and crossPromoSettings keeps its earlier value.
                // Malformed JSON is reported to Crashlytics with the raw string and also leaves
                // the field unchanged, and loading continues.
                if (crosspromoSettingsJson.isNotEmpty()) {
                    try {
                        val crossPromoSettings = gson.fromJson(
                            crosspromoSettingsJson,
                            CrossPromoSettings::class.java
                        )
                        initialConfig.crossPromoSettings = crossPromoSettings
                    } catch (e: Exception) {
                        recordException(e, "jsonStr is '$crosspromoSettingsJson'")
                    }
                }

                val scannerActiveCount = firebaseRemoteConfig.getLong("scanner_active_count_from_install").toInt()
                initialConfig.scannerActiveCount = scannerActiveCount
                initialConfig.scannerActiveCountToStartAds =
                    firebaseRemoteConfig.getLong("scanner_active_count_to_start_ads").toInt()

                // The three string keys go to the same remoteStrings object one after another.
                // Each parse call gets one key's raw string, which is empty when that key has no
                // value.
                initialConfig.remoteStrings.parse(
                    firebaseRemoteConfig.getString("scanner_active_rewarded_dialog_strings")
                )

                initialConfig.remoteStrings.parse(
                    firebaseRemoteConfig.getString("menu_share_strings")
                )

                initialConfig.remoteStrings.parse(
                    firebaseRemoteConfig.getString("rewarded_features")
                )

                // Color.parseColor throws IllegalArgumentException on an empty or unrecognised
                // color string; that color then keeps its previous value and loading goes on.
                initialConfig.okColor = runCatching { Color.parseColor(
                    firebaseRemoteConfig.getString("scanner_active_rewarded_dialog_ok_color")
                ) }.getOrDefault(initialConfig.okColor)

                // For example, "#80FF0000" parses as ARGB with alpha 0x80, while "#F00" is
                // rejected because parseColor accepts only six or eight hex digits after "#", so
                // the earlier color is kept.
                initialConfig.cancelColor = runCatching { Color.parseColor(
                    firebaseRemoteConfig.getString("scanner_active_rewarded_dialog_cancel_color")
                ) }.getOrDefault(initialConfig.cancelColor)

                initialConfig.bayPremiumColor = runCatching { Color.parseColor(
                    firebaseRemoteConfig.getString("scanner_active_rewarded_dialog_bay_premium_color")
                ) }.getOrDefault(initialConfig.bayPremiumColor)

                // Stored as returned, so an empty string is written when the key is unset. This
                // differs from the JSON keys, which skip empty input and keep the old value.
                initialConfig.pdfExportJsonUrl =
                    firebaseRemoteConfig.getString("pdf_export_json_url")
                initialConfig.pdfExportRepeats =
                    firebaseRemoteConfig.getLong("pdf_export_repeat_count").toInt()
                initialConfig.pdfExportRepeatSpeed =
                    firebaseRemoteConfig.getLong("pdf_export_repeat_speed").toInt()

                initialConfig.showLinksInDetailView = firebaseRemoteConfig.getBoolean("feature_promo_links")

                val promoLinksUrl = firebaseRemoteConfig.getString("promo_links_url")
                initialConfig.promoLinksUrl = promoLinksUrl

                firebaseRemoteConfig.getLong("adCel_banner_refresh_interval")

                val exportImportIconJsonUrl: String =
                    firebaseRemoteConfig.getString("export_import_icon_json_url")

                firebaseRemoteConfig.getLong("export_import_icon_repeat_count")

                firebaseRemoteConfig.getLong("export_import_icon_repeat_speed")

                val jsonStrSpellcheck = firebaseRemoteConfig.getString("config_spellcheck")
                Logger.isLoggable(Log.DEBUG)
                // On a parse failure spellcheckConfig keeps its previous value. The error is only
                // reported to Crashlytics, with no local log line, unlike the parsers that follow.
                if (jsonStrSpellcheck.isNotEmpty()) {
                    try {
                        initialConfig.spellcheckConfig =
                            gson.fromJson(jsonStrSpellcheck, ConfigSpellcheck::class.java)
                    } catch (e: Exception) {
                        recordException(e, "jsonStrSpellcheck is '$jsonStrSpellcheck'")
                    }
                }

                val jsonRewardByEnterAppConfig =
                    firebaseRemoteConfig.getString("reward_by_enter_app_config")
                Logger.isLoggable(Log.DEBUG)
                // Same pattern as above, but a parse failure is also written to the local log
                // before the Crashlytics report, and rewardConfig stays as it was.
                if (jsonRewardByEnterAppConfig.isNotEmpty()) {
                    try {
                        val rewardByEnterAppConfig = gson.fromJson<RewardByEnterAppConfig>(
                            jsonRewardByEnterAppConfig,
                            RewardByEnterAppConfig::class.java
                        )
                        initialConfig.rewardConfig = rewardByEnterAppConfig
                    } catch (e: Exception) {
                        Logger.logError(TAG, e) { "reward_by_enter_app_config parse failed" }
                        recordException(e, "jsonRewardByEnterAppConfig is '$jsonRewardByEnterAppConfig'")
                    }
                }

                initialConfig.fulltextActiveCount =
                    firebaseRemoteConfig.getLong("fulltext_active_count_from_install").toInt()

                // Загрузка цвета темы --------------------------------------------------
                val themeColor = firebaseRemoteConfig.getLong("theme_color").toInt()
                // The theme color goes to StaticData rather than onto the RemoteConfig instance. A
                // missing key yields 0, which is passed on unchanged.
                StaticData.saveThemeColor(themeColor)

                val premiumBayPackUrl =
                    firebaseRemoteConfig.getString("premium_bay_pack_url")
                initialConfig.premiumBayPackUrl = premiumBayPackUrl

                initialConfig.premiumBayDayDifference =
                    firebaseRemoteConfig.getLong("premium_bay_day_difference").toInt()

                // Both premium purchase-screen thresholds fall back to 0 when neither a fetched
                // value nor a default exists.
                initialConfig.premiumBayDaysBeforePurchase =
                    firebaseRemoteConfig.getLong("premium_bay_number_of_days_before_purchase_screen")
                        .toInt()

                initialConfig.premiumBayRewardedViewsBeforePurchase =
                    firebaseRemoteConfig.getLong("premium_bay_number_of_views_rewarded_before_purchase_screen")
                        .toInt()

                Logger.isLoggable(Log.DEBUG)
                // Both auth_service strings are stored without validation and become empty when
                // their key is unset.
                val authServiceSoundex =
                    firebaseRemoteConfig.getString("auth_service_soundex1")
                initialConfig.authServiceSoundex = authServiceSoundex

                val authServiceSoundexPart =
                    firebaseRemoteConfig.getString("auth_service_soundexpart")
                initialConfig.authServiceSoundexPart = authServiceSoundexPart

                // Функционал Поиск по изображению ---------------------------------------
                val jsonFeaturesSearchByImageServiceParams =
                    firebaseRemoteConfig.getString("features_search_by_image_service_params")

                // Parse errors are logged locally with the full JSON and reported to Crashlytics,
                // and searchByImageParams keeps its earlier value.
                if (jsonFeaturesSearchByImageServiceParams.isNotEmpty()) {
                    try {
                        val featuresSearchByImageServiceParams =
                            gson.fromJson<ImageSearchParams>(
                                jsonFeaturesSearchByImageServiceParams,
                                ImageSearchParams::class.java
                            )
                        initialConfig.searchByImageParams = featuresSearchByImageServiceParams
                    } catch (e: Exception) {
                        Logger.logError(TAG, e) {
                            "features_search_by_image_service_params: $jsonFeaturesSearchByImageServiceParams"
                        }
                        recordException(
                            e,
                            "jsonFeaturesSearchByImageServiceParams is '$jsonFeaturesSearchByImageServiceParams'"
                        )
                    }
                }

                // Параметры анимации иконок меню -----------------------------------------
                val jsonMenuAnimationsParams =
                    firebaseRemoteConfig.getString("menu_animations_params")

                // A malformed value leaves menuAnimationsParams unchanged. The raw JSON goes only
                // into the Crashlytics message, not the local log line.
                if (jsonMenuAnimationsParams.isNotEmpty()) {
                    try {
                        val menuAnimationsParams =
                            gson.fromJson<MenuAnimationsParams>(
                                jsonMenuAnimationsParams,
                                MenuAnimationsParams::class.java
                            )
                        initialConfig.menuAnimationsParams = menuAnimationsParams
                    } catch (e: Exception) {
                        Logger.logError(TAG, e) { "menu_animations_params parse failed" }
                        recordException(e, "jsonMenuAnimationsParams is '$jsonMenuAnimationsParams'")
                    }
                }

                // Настройка отображения кнопки Поиск по изображению ---------------------
                val isShowButtonSearchByImage =
                    firebaseRemoteConfig.getBoolean("show_button_search_by_image")
                initialConfig.showButtonSearchByImage = isShowButtonSearchByImage

                // Параметры функционала QA с цитированием --------------------------------
                val jsonQaCitationsParams =
                    firebaseRemoteConfig.getString("features_qa_with_citations_service_params")

                // This is the last read in the block. An exception thrown outside a per-key try at
                // any earlier read skips it and every read in between, and that failure is only
                // logged by the outer onFailure.
                if (jsonQaCitationsParams.isNotEmpty()) {
                    try {
                        val qaParams = gson.fromJson<QaCitationsParams>(
                            jsonQaCitationsParams,
                            QaCitationsParams::class.java
                        )
                        initialConfig.qaCitationsParams = qaParams
                    } catch (e: Exception) {
                        Logger.logError(TAG, e) { "features_qa_with_citations_service_params parse failed" }
                        recordException(e, "jsonQAParams is '$jsonQaCitationsParams'")
                    }
                }
            }.onFailure { e ->
                Logger.logError(TAG, e) { "load failed: ${e.message}" }
            }

            // The flag is set once a fetch has succeeded, even when reading a value failed after
            // it. Later calls then return at the checks above; after a failed fetch they retry.
            initialConfig.isFetched = fetched
        }
    }

    /** Отправка ошибки разбора JSON в Crashlytics вместе с поясняющим сообщением */
    private fun recordException(e: Exception, message: String) {
        // Any Throwable from Crashlytics, for example when Firebase is not initialised, is caught
        // here and written to the local log with the message and the original error text instead
        // of propagating into load().
        try {
            // The message is logged to Crashlytics before the exception so that it is kept
            // alongside the recorded non-fatal error. An empty message skips this step.
            if (!TextUtils.isEmpty(message)) {
                FirebaseCrashlytics.getInstance().log(message)
            }
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (t: Throwable) {
            Logger.logError("ExceptionUtils", t) { "$message: ${e.message}" }
        }
    }

    companion object {
        /**
         * Tag used by load() for its local error logs; recordException uses its own tag.
         */
        private const val TAG = "RemoteConfig"
    }
}
