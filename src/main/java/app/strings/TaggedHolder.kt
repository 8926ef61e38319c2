/*
 * Keeps remote strings keyed by name, parsed from a JSON list, and resolves a string resource to
 * its remote translation for the current language, falling back to the bundled resource. As a
 * Provider, get instead builds an app component around target, which must then be an Application.
 * parse and getLocalizedString cast target to the name map, so they need a holder built by the
 * secondary constructor.
 */
package app.strings

import app.di.AppComponentImpl
import app.util.ActionThunk
import app.util.Logger
import android.app.Application
import android.text.TextUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.container.AppContainer
import com.sylerel.medical.app.data.models.RemoteString
import com.sylerel.medical.app.data.models.StaticData
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import app.util.LinksCallback
import java.util.LinkedHashMap
import javax.inject.Provider

/**
 * Type 4 supplies the app component for the application in target; type 5 keeps remote strings
 * by name.
 */
class TaggedHolder(private var target: Any?, private val type: Int) : Provider<Any> {

    constructor(type: Int) : this(LinkedHashMap<String, RemoteString>(), type)

    /**
     * Each call builds a new component.
     */
    override fun get(): Any = AppComponentImpl(LinksCallback(target as Application))

    /**
     * A later entry with a name already in the map replaces the earlier one; empty input returns
     * early without logging.
     */
    fun parse(jsonStr: String) {
        if (jsonStr.isEmpty()) {
            return
        }

        // The anonymous TypeToken subclass keeps the generic list type so Gson builds each element
        // as a RemoteString.
        val listType = object : TypeToken<List<RemoteString>>() {}.type
        try {
            val list = Gson().fromJson<List<RemoteString>>(jsonStr, listType)
            for (remote_string in list) {
                val name = remote_string.name
                (target as LinkedHashMap<String, RemoteString>)[name] = remote_string
            }
        } catch (e: Exception) {
            // On failure the raw JSON goes to Crashlytics with the exception, and entries added
            // before the failure stay in the map.
            val error = "json: $jsonStr"
            try {
                if (!TextUtils.isEmpty(error)) {
                    FirebaseCrashlytics.getInstance().log(error)
                }
                FirebaseCrashlytics.getInstance().recordException(e)
            } catch (e2: Throwable) {
                // If Crashlytics itself throws, both exceptions and the message go to the local
                // logger instead of escaping parse.
                Logger.logError("ExceptionUtils", e2, ActionThunk(e, error, 0))
            }
        }
    }

    /**
     * formatArgs reach only the bundled resource; a remote value is returned as stored, without
     * formatting.
     */
    fun getLocalizedString(stringId: Int, vararg formatArgs: Any): String {

        // Most ids map to their own resource name, but the menu ids use other remote names:
        // share_app_menu looks up menu_share_item_title.
        val name = when (stringId) {
            R.string.reminder_title_1 -> "reminder_title_1"
            R.string.reminder_text_1 -> "reminder_text_1"
            R.string.reminder_title_2 -> "reminder_title_2"
            R.string.reminder_text_2 -> "reminder_text_2"
            R.string.reminder_title_3 -> "reminder_title_3"
            R.string.reminder_text_3 -> "reminder_text_3"
            R.string.alert_start_rewarded_for_clear_history_title -> "alert_start_rewarded_for_clear_history_title"
            R.string.alert_start_rewarded_for_clear_history_msg -> "alert_start_rewarded_for_clear_history_msg"
            R.string.alert_start_rewarded_for_export_import_title -> "alert_start_rewarded_for_export_import_title"
            R.string.alert_start_rewarded_for_export_import_msg -> "alert_start_rewarded_for_export_import_msg"
            R.string.scanner_active_rewarded_ads_title -> "scanner_active_rewarded_ads_title"
            R.string.scanner_active_rewarded_ads_message -> "scanner_active_rewarded_ads_message"
            R.string.scanner_active_rewarded_ads_ok -> "scanner_active_rewarded_ads_ok"
            R.string.scanner_active_rewarded_ads_cancel -> "scanner_active_rewarded_ads_cancel"
            R.string.scanner_active_rewarded_ads_bay_premium -> "scanner_active_rewarded_ads_bay_premium"
            R.string.question_answer_button_qa -> "question_answer_button_qa"
            R.string.dream_interpretation_button_dream_interpreter -> "dream_interpretation_button_dream_interpreter"
            R.string.search_by_image_layout_button_search_by_image -> "search_by_image_layout_button_search_by_image"
            R.string.select_scan_offline -> "select_scan_offline"
            R.string.select_scan_online -> "select_scan_online"
            R.string.select_scan_service_search_by_image -> "select_scan_service_search_by_image"
            // menu
            R.string.share_app_menu -> "menu_share_item_title"
            R.string.share_app_title -> "menu_share_title_chooser"

            else -> ""
        }

        val lang = StaticData.lang
        // A missing name, a null localizeStrings list or no entry whose lang equals
        // StaticData.lang all give null, and so the resource fallback.
        val remoteString = (target as LinkedHashMap<String, RemoteString>)[name]
        val localizedValue = remoteString?.localizeStrings?.let {
            it.find { localizedString -> localizedString.lang.equals(lang) }?.value
        }

        return localizedValue
            ?: AppContainer.appContext().getString(stringId, *formatArgs)
    }
}
