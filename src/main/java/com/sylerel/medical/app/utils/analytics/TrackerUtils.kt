/*
 * A singleton that turns app actions into Firebase Analytics events and drives Firebase In-App
 * Messaging triggers. Both SDK handles are lazy properties, so nothing is created until first use;
 * initFirebaseAnalytics forces both early. Most methods either log a bare event through
 * logEmptyEvent or build parameters with the logEvent DSL. Some ad and rewarded-ad methods also
 * build event names at runtime from enum text or a caller-supplied place string. getReferrer reads
 * the launching referrer from the Activity, falling back to intent extras on older platforms.
 */
package com.sylerel.medical.app.utils.analytics

import android.app.Activity
import android.content.Intent
import android.net.ParseException
import android.net.Uri
import android.os.Build
import android.os.Bundle
import app.reward.AdFormat
import app.reward.AdNetwork
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import com.google.firebase.analytics.logEvent
import com.google.firebase.inappmessaging.inAppMessaging

object TrackerUtils {

    /**
     * Enum used when referencing Google Analytics app trackers
     */
    enum class TrackerName {
        APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
    }

    /**
     * The ARTICLE value is what share sends as content_type, unlike the "details" value that
     * trackerEvent uses for its own "share" category.
     */
    object CONTENT_TYPE {
        const val ARTICLE = "article"
    }


    /**
     * The default lazy is synchronized, so concurrent first calls from different threads still
     * resolve one FirebaseAnalytics instance.
     */
    private val firebaseAnalytics: FirebaseAnalytics by lazy { Firebase.analytics }

    /**
     * Passing null as the Bundle logs the event with no parameters; every parameterless event in
     * this object goes through here.
     */
    private fun logEmptyEvent(analytics: FirebaseAnalytics, name: String) {
        analytics.logEvent(name, null)
    }


    @JvmStatic
    @Suppress("SpellCheckingInspection")
    fun ad_impression_custom_revenue(
        adsNetwork: AdNetwork,
        adSource: String,
        adUnitName: String,
        adFormat: AdFormat,
        revenue: Double,
        currencyCode: String
    ) {
        // Same parameter set as ad_impression_revenue, but with a custom event name, and platform
        // and format taken from the enums' toString output.
        firebaseAnalytics.logEvent("ad_impression_custom_revenue") {
            param("ad_platform", adsNetwork.toString())
            param("ad_source", adSource)
            param("ad_format", adFormat.toString())
            param("ad_unit_name", adUnitName)
            param("value", revenue)
            param("currency", currencyCode)
        }
    }

    @JvmStatic
    @Suppress("SpellCheckingInspection")
    fun ad_show_failed(adsNetwork: AdNetwork, adFormat: AdFormat, reason: String) {
        // The format and network are part of the event name, so each pair becomes its own event,
        // and the failure reason travels as "value".
        firebaseAnalytics.logEvent("ad_show_failed_${adFormat.toString()}_$adsNetwork") {
            param("value", reason)
        }
    }

    /**
     * The Lazy object is held in its own field and the property below delegates to it, so the
     * instance is created on the first read of firebaseInAppMessaging.
     */
    private val firebaseInAppMessagingDelegate = lazy { Firebase.inAppMessaging }
    private val firebaseInAppMessaging by firebaseInAppMessagingDelegate

    @JvmStatic
    @Suppress("SpellCheckingInspection")
    fun custom_inapp_purcache_2() {
        logEmptyEvent(firebaseAnalytics, "custom_inapp_purcache_2")
    }

    private const val DIRECT = "direct"
    private const val ORGANIC = "organic"
    private const val REFERRAL = "referral"
    private const val QUICK_SEARCH_BOX = "com.google.android.googlequicksearchbox"
    private const val APP_CRAWLER = "com.google.appcrawler"
    /**
     * Intent extra key read by getReferrerCompatible when the intent carries no EXTRA_REFERRER
     * Uri.
     */
    private const val REFERRER_NAME = "android.intent.extra.REFERRER_NAME"
    // UTM параметры
    @Suppress("SpellCheckingInspection")
    private const val REFERRER_PARAM = "utm_source"
    @Suppress("SpellCheckingInspection")
    private const val MEDIUM_PARAM = "utm_medium"
    private const val NONE = "none"

    private const val PROPERTY_ID_FREE = "UA-00000000-1"
    private const val PROPERTY_ID_GLOBAL = "UA-00000000-2"

    /**
     * Запуск инициализации Firebase Analytics и In-App Messaging
     */
    @JvmStatic
    fun initFirebaseAnalytics() {
        // Both expressions are read only for their side effect: touching each lazy property
        // creates the SDK instance now rather than at the first logged event.
        firebaseAnalytics
        firebaseInAppMessaging
    }

    /**
     * Событие покупки премиума.
     * @param bayOn значение параметра bay
     */
    @JvmStatic
    fun premium_bay(bayOn: Int) {
        firebaseAnalytics.logEvent("premium_bay") {
            // The DSL's param has no Int overload, so the value is widened to Long.
            param("bay", bayOn.toLong())
        }
    }

    /**
     * Нет в диалоге получения фидбека
     */
    @JvmStatic
    fun rateDialogFeedbackNo() {
        logEmptyEvent(firebaseAnalytics, "rate_dialog_feedback_no")
    }

    /**
     * Да в диалоге получения фидбека
     */
    @JvmStatic
    fun rateDialogFeedbackYes() {
        logEmptyEvent(firebaseAnalytics, "rate_dialog_feedback_yes")
    }

    /**
     * Нет в диалоге рейта
     */
    @JvmStatic
    fun rateDialogRateNo() {
        logEmptyEvent(firebaseAnalytics, "rate_dialog_rate_no")
    }

    /**
     * Да в диалоге рейта
     */
    @JvmStatic
    fun rateDialogRateYes() {
        logEmptyEvent(firebaseAnalytics, "rate_dialog_rate_yes")
    }

    /**
     * Показ диалога рейта
     */
    @JvmStatic
    fun rateDialogShow() {
        logEmptyEvent(firebaseAnalytics, "rate_dialog_show")
    }

    /**
     * Отправка в google аналитику интересующих событий
     *
     * @param category категория события
     * @param action   действие события
     * @param label    метка события
     */
    @JvmStatic
    fun trackerEvent(category: String, action: String?, label: String?) {
        // The "share" category is mapped onto the share-style keys content_type, item_id and
        // method; any other category sends action and label under their own keys. Null action or
        // label values are put into the Bundle as they are.
        val bundle = Bundle()
        if ("share" == category) {
            bundle.putString("content_type", "details")
            bundle.putString("item_id", label)
            bundle.putString("method", action)
        } else {
            bundle.putString("action", action)
            bundle.putString("label", label)
        }

        // Spaces in the category become underscores to form the event name, so "rate app" is
        // logged as "rate_app".
        firebaseAnalytics.logEvent(category.replace(" ", "_"), bundle)
    }

    /**
     * Отслеживание открытия экрана
     *
     * @param screenName название экрана
     */
    @JvmStatic
    fun trackerScreen(screenName: String) {
        // Screens are logged as a plain "screen" event carrying the name as a parameter.
        firebaseAnalytics.logEvent("screen") { param("screen", screenName) }
    }

    fun actionPdf_click_menu_item() {
        logEmptyEvent(firebaseAnalytics, "actionPdf_click_menu_item")
    }
    fun actionPdf_printPdf() {
        logEmptyEvent(firebaseAnalytics, "actionPdf_printPdf")
    }
    fun actionPdf_show_rewarded() {
        logEmptyEvent(firebaseAnalytics, "actionPdf_show_rewarded")
    }

    fun actionRemoveAdsClickMenuItem() {
        logEmptyEvent(firebaseAnalytics, "action_remove_ads_menu_click")
    }

    fun ad_click_custom(adsNetwork: AdNetwork, adFormat: AdFormat) {
        // One empty Bundle is reused for all three calls. Each click is counted at three levels:
        // overall, per format, and per format and network pair.
        val bundle = Bundle()
        firebaseAnalytics.logEvent("ad_click_custom", bundle)
        firebaseAnalytics.logEvent("ad_click_custom_$adFormat", bundle)
        firebaseAnalytics.logEvent("ad_click_custom_${adFormat}_$adsNetwork", bundle)
    }

    fun ad_failed_to_load(adsNetwork: AdNetwork,
                          adFormat: AdFormat,
                          reason: String) {
        // Mirrors ad_show_failed: format and network go into the name, and the reason goes into
        // "value".
        firebaseAnalytics.logEvent("ad_failed_to_load_${adFormat.toString()}_$adsNetwork") {
            param("value", reason)
        }
    }

    fun ad_impression_custom(adsNetwork: AdNetwork, adFormat: AdFormat) {
        // Same three-level counting as ad_click_custom. The overall event name here ends with an
        // underscore.
        val bundle = Bundle()
        firebaseAnalytics.logEvent("ad_show_custom_", bundle)
        firebaseAnalytics.logEvent("ad_show_custom_$adFormat", bundle)
        firebaseAnalytics.logEvent("ad_show_custom_${adFormat}_$adsNetwork", bundle)
    }

    @Suppress("SpellCheckingInspection", "KotlinConstantConditions")
    fun ad_impression_revenue(
        adsPlatform: String,
        networkName: String,
        adsTypeFormat: String,
        adUnitName: String,
        revenue: Double,
        currencyCode: String
    ) {
        // String-based counterpart of ad_impression_custom_revenue, logged under the name
        // "ad_impression". Revenue is sent as a Double with its currency code.
        firebaseAnalytics.logEvent("ad_impression") {
            param("ad_platform", adsPlatform)
            param("ad_source", networkName)
            param("ad_format", adsTypeFormat)
            param("ad_unit_name", adUnitName)
            param("currency", currencyCode)
            param("value", revenue)
        }

    }

    fun awardDialogClickTermsOfUse() {
        logEmptyEvent(firebaseAnalytics, "award_dialog_click_terms_of_use")
    }

    fun buttonDreamInterpreterClick() {
        logEmptyEvent(firebaseAnalytics, "buttonDreamInterpreterClick")
    }

    fun buttonSearchByPhotoClick() {
        logEmptyEvent(firebaseAnalytics, "buttonSearchByPhotoClick_v2")
    }

    /**
     * Этап рекламной кампании
     * @param source Источник трафика
     * @param medium Тип канала
     * @param campaign Название кампании
     * @param term Ключевое слово
     */
    fun campaign_details(source: String, medium: String, campaign: String, term: String) {
        firebaseAnalytics.logEvent("campaign_details") {
            param("source", source)
            param("medium", medium)
            param("campaign", campaign)
            param("term", term)
        }
    }

    fun clearHistory() {
        logEmptyEvent(firebaseAnalytics, "clear_histsory")
    }

    fun clickExportImportLists() {
        logEmptyEvent(firebaseAnalytics, "click_export_import_lists")
    }

    fun clickExportLists(typeExport: String) {
        // The export type is sent under "type". clickImportLists uses the same key with a
        // different event name.
        firebaseAnalytics.logEvent("click_export_lists") {
            param("type", typeExport)
        }
    }

    fun clickImportLists(typeExport: String) {
        firebaseAnalytics.logEvent("click_import_lists") {
            param("type", typeExport)
        }
    }


    @Suppress("SpellCheckingInspection")
    fun consent_form_failed(errorCode: Int, message: String) {
        // Parameter keys come from PARAM.toString, which lowercases the constant name, so the keys
        // are "reason" and "message". The error code is widened to Long.
        firebaseAnalytics.logEvent("consent_form__failed") {
            param(PARAM.REASON.toString(), errorCode.toLong())
            param(PARAM.MESSAGE.toString(), message)
        }
    }

    fun crosspromo_banner_close_ads_premium_bay() {
        logEmptyEvent(firebaseAnalytics, "cp_banner_close_ads_premium_bay")
    }

    fun crosspromo_click(id: Int) {
        val bundle = Bundle()
        // The id goes in as an Int Bundle entry. crosspromo_show builds the same shape for its
        // event.
        bundle.putInt("id", id)
        firebaseAnalytics.logEvent("cp_click", bundle)
    }

    fun crosspromo_icon_close_ads_premium_bay() {
        logEmptyEvent(firebaseAnalytics, "cp_icon_close_ads_premium_bay")
    }

    fun crosspromo_show(id: Int) {
        val bundle = Bundle()
        bundle.putInt("id", id)
        firebaseAnalytics.logEvent("cp_show", bundle)
    }

    fun dreamInterpretationService() {
        logEmptyEvent(firebaseAnalytics, "dreamInterpretationService")
    }

    fun dreamInterpreterServiceShowButton() {
        logEmptyEvent(firebaseAnalytics, "dreamInterpreterServiceShowButton")
    }

    fun fulltextChipCompleteDownload() {
        logEmptyEvent(firebaseAnalytics, "fulltext_complete_download")
    }

    fun fulltextChipErrorInDownload(message: String) {
        // The error message is logged as text under "message". The start and complete events carry
        // no parameters.
        firebaseAnalytics.logEvent("fulltext_error_in_download") {
            param("message", message)
        }
    }

    fun fulltextChipStartDownload() {
        logEmptyEvent(firebaseAnalytics, "fulltext_start_download")
    }

    /**
     * Получение реферера через стандартное API
     *
     * @param activity текущее активити-окно
     * @return реферер
     */
    fun getReferrer(activity: Activity): Uri? {
        // Activity.getReferrer exists from API 22. Older devices use the intent-extra fallback
        // below.
        return if (Build.VERSION.SDK_INT >= 22) {
            activity.referrer
        } else {
            getReferrerCompatible(activity)
        }
    }

    /**
     * Получение реферера через нестандартное API
     *
     * @param activity текущее активити-окно
     * @return реферер
     */
    private fun getReferrerCompatible(activity: Activity): Uri? {
        val intent = activity.intent
        // First choice is a Uri stored under Intent.EXTRA_REFERRER.
        val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_REFERRER)
        if (uri != null) {
            return uri
        } else {
            // If there is no Uri extra, a string referrer under REFERRER_NAME is parsed into a
            // Uri. A ParseException from that step is swallowed and the method falls through to
            // null.
            val referrer = intent.getStringExtra(REFERRER_NAME)
            if (referrer != null) {
                try {
                    return Uri.parse(referrer)
                } catch (ignore: ParseException) {
                }
            }
        }
        return null
    }

    /**
     * Перешли в категорию
     * @param id
     * @param name
     */
    @Suppress("SpellCheckingInspection")
    fun goInCategory(id: Int, name: String) {
        firebaseAnalytics.logEvent("go_in_category") {
            // The numeric id is sent as text under item_id.
            param("item_id", id.toString())
            param("item_name", name)
        }
    }

    /**
     * Нажатие на иконку изменения вида отображения главной страницы приложения
     *
     * @param typeMainPageView тип вида главной страницы
     */
    fun iconToggleMainView(typeMainPageView: Int) {
        firebaseAnalytics.logEvent("icon_toggle_main_view") {
            // The view type is sent as a string under "value", unlike the Long values that methods
            // such as verifiedProfiles send.
            param("value", typeMainPageView.toString())
        }
    }

    /**
     * Событие перехода по ссылке
     *
     * @param langCode
     * @param pageFrom
     * @param urlTo
     */
    fun in_app_link_click(langCode: String, pageFrom: String, urlTo: String) {

        // The three parameter keys are camelCase and match the argument names.
        firebaseAnalytics.logEvent("in_app_link_click") {
            param("langCode", langCode)
            param("pageFrom", pageFrom)
            param("urlTo", urlTo)
        }
    }

    fun premiumBayActivityPackIsDone() {
        logEmptyEvent(firebaseAnalytics, "premiumBayActivityPackIsDone")
    }

    /**
     * Добавили в очередь для просмотра на потом
     * @param from
     * @param to
     */
    fun previewLinkAddWatchLater(from: String, to: String) {
        // Parameters "from" and "to" are passed through unchanged.
        firebaseAnalytics.logEvent("preview_link_add_watch_later") {
            param("from", from)
            param("to", to)
        }
    }

    /**
     * Открытие ссылки из превью
     * @param type
     * @param from
     * @param to
     */
    fun previewLinkOpen(type: Int, from: String, to: String) {
        firebaseAnalytics.logEvent("preview_link_open") {
            // type is widened to Long, while from and to stay strings.
            param("type", type.toLong())
            param("from", from)
            param("to", to)
        }
    }

    /**
     * Показ превью ссылки
     * @param type
     * @param url
     */
    fun previewLinkShow(type: Int, url: String) {
        firebaseAnalytics.logEvent("preview_link_show") {
            // The shown URL is logged as a parameter, and type is widened to Long.
            param("type", type.toLong())
            param("url", url)
        }
    }

    /**
     * Показ превью для пустой ссылки
     * @param url
     */
    fun previewLinkShowEmptyLink(url: String) {
        // Receives the URL whose preview came out empty.
        firebaseAnalytics.logEvent("preview_link_show_empty_link") {
            param("url", url)
        }
    }

    fun qaService() {
        logEmptyEvent(firebaseAnalytics, "qaService")
    }

    fun qaServiceShowButton() {
        logEmptyEvent(firebaseAnalytics, "qaServiceShowButton")
    }

    fun rewarded_ads_dialog_award(place: String) {
        // The place is folded into the event name. Hyphens become underscores and only the first
        // 11 characters are kept, so "main-screen-top" yields
        // "main_screen_rewarded_ads_dialog_award". With the 26-character suffix, the name is at
        // most 37 characters.
        logEmptyEvent(firebaseAnalytics, place.replace("-", "_").take(11) + "_rewarded_ads_dialog_award")
    }

    fun rewarded_ads_dialog_cancel(prefix: String) {
        // Same folding as the award event. The 27-character suffix caps the name at 38 characters.
        logEmptyEvent(firebaseAnalytics, prefix.replace("-", "_").take(11) + "_rewarded_ads_dialog_cancel")
    }

    fun rewarded_ads_dialog_premium_bay(prefix: String) {
        // Hyphens become underscores and at most 8 characters of the prefix are kept, so the name
        // stays within Firebase's 40-character limit.
        logEmptyEvent(firebaseAnalytics, prefix.replace("-", "_").take(8) + "_rewarded_ads_dialog_premium_bay")
    }

    fun rewarded_ads_dialog_show(place: String) {
        // Unlike the prefixed events, the place here is a parameter under one fixed event name.
        firebaseAnalytics.logEvent("rewarded_ads_dialog_show") {
            param("place", place)
        }
    }

    fun rewarded_ads_dialog_show_ads(place: String) {
        // Each show is logged twice: once under a fixed name with place as a parameter, then under
        // a place-prefixed name.
        firebaseAnalytics.logEvent("rewarded_ads_dialog_show_ads_show") {
            param("place", place)
        }
        // An 11-character prefix plus the 29-character suffix reaches exactly 40 characters.
        logEmptyEvent(firebaseAnalytics, place.replace("-", "_").take(11) + "_rewarded_ads_dialog_show_ads")
    }

    fun rewarded_ads_success(place: String) {
        // Logged twice like rewarded_ads_dialog_show_ads. The prefixed name is at most 11 + 21 =
        // 32 characters.
        firebaseAnalytics.logEvent("rewarded_ads_success") {
            param("place", place)
        }
        logEmptyEvent(firebaseAnalytics, place.replace("-", "_").take(11) + "_rewarded_ads_success")
    }

    fun search(lang: String, searchText: String) {
        firebaseAnalytics.logEvent("search") {
            // The language and query are joined into a path, so "en" and "aspirin" become
            // "/en/aspirin". searchEmpty and viewItem build the same shape.
            param("search_term", "/" + lang + "/" + searchText)
        }
    }

    fun searchByImage() {
        logEmptyEvent(firebaseAnalytics, "searchByImage")
    }

    fun searchByImageShowButton() {
        logEmptyEvent(firebaseAnalytics, "searchByImageShowButton")
    }

    fun searchByImageV2() {
        logEmptyEvent(firebaseAnalytics, "searchByImageV2")
    }

    fun searchEmpty(lang: String, searchText: String) {
        firebaseAnalytics.logEvent("search_empty") {
            param("search_term", "/" + lang + "/" + searchText)
        }
    }

    fun setInAppMessagesSuppressed(areMessagesSuppressed: Boolean) {
        // Reading the property creates the In-App Messaging instance if initFirebaseAnalytics has
        // not already done so.
        firebaseInAppMessaging.setMessagesSuppressed(areMessagesSuppressed)
    }

    /**
     * Смена вида главной страницы в настройках
     * @param type выбранный тип вида
     */
    fun settingsChangeMainView(type: Int) {
        // Like iconToggleMainView, the chosen type is sent as a string under "value".
        firebaseAnalytics.logEvent("settings_change_main_view_type") {
            param("value", type.toString())
        }
    }

    fun share(packName: String, fullname: String) {
        // Writes the same keys trackerEvent uses for its "share" category, with content_type fixed
        // to the article value.
        firebaseAnalytics.logEvent("share") {
            param("content_type", CONTENT_TYPE.ARTICLE)
            param("item_id", fullname)
            param("method", packName)
        }
    }

    fun shareApp() {
        logEmptyEvent(firebaseAnalytics, "share_app")
    }

    fun showSelectScanDialog() {
        logEmptyEvent(firebaseAnalytics, "show_select_scan_dialog")
    }

    fun triggerDetailScreenShowAdsTrigger() {
        // This is an In-App Messaging trigger, not an analytics event.
        // triggerMainScreenShowAdsTrigger works the same way with its own trigger name.
        firebaseInAppMessaging.triggerEvent("detailScreenShowAdsTrigger")
    }

    fun triggerMainScreenShowAdsTrigger() {
        firebaseInAppMessaging.triggerEvent("mainScreenShowAdsTrigger")
    }

    fun verifiedProfiles(profileInstallResultCode: Int) {
        firebaseAnalytics.logEvent("verified_profiles") {
            // The result code is widened to Long for the DSL.
            param("value", profileInstallResultCode.toLong())
        }
    }

    fun viewItem(contentType: String, lang: String, name: String) {
        // Logged under the name "select_content", with item_id built as "/lang/name".
        firebaseAnalytics.logEvent("select_content") {
            param("content_type", contentType)
            param("item_id", "/" + lang + "/" + name)
        }
    }

    /**
     * The constructor argument is not stored. toString lowercases the constant name instead, so
     * REASON becomes "reason" and MESSAGE becomes "message".
     */
    enum class PARAM(value: String) {
        REASON("reason"),        // Номер ошибки
        MESSAGE("message"),      // Сообщение ошибки
        ;

        override fun toString(): String {
            return name.lowercase()
        }
    }
}
