package app.strings

import com.sylerel.medical.app.application.MyApplication
import reactive.ObserverHolder
import disposable.Subscription
import callbacks.ErrorCallback
import callbacks.Subscriber
import registry.ObserverRegistry
import app.util.ActionThunk
import app.util.Logger
import sources.ObserverSource
import android.text.TextUtils
import androidx.arch.core.util.Function
import com.google.common.io.BaseEncoding
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sylerel.medical.app.data.models.RemoteString
import com.sylerel.medical.app.data.models.StaticData
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import app.container.AppContainer
import core.CrashLogger
import transport.RequestWriteParams
import streams.RequestSession
import streams.RequestWriter
import api.ApiCall
import api.ApiResponse
import api.Callback2
import java.io.InputStream
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.functions.Function1
import kotlinx.coroutines.CancellableContinuation

/**
 * Behaviour depends on type, and target must hold the runtime type each method casts it to.
 * Calling a method meant for another type throws ClassCastException.
 */
class TaggedHolder(private var target: Any?, private val type: Int) : Subscriber, ErrorCallback, ObserverHolder, Function<Any, Any>, Callback2<Any> {

    /**
     * Picks the starting target for each type: 5 keeps remote strings by name, 8 collects params,
     * 9 starts empty, 10 is a counter, and any other type gets a queue of write params.
     */
    constructor(type: Int) : this(
        when (type) {
            5 -> LinkedHashMap<String, RemoteString>()
            8 -> ArrayList<String>()
            9 -> null
            10 -> AtomicLong()
            else -> ConcurrentLinkedQueue<RequestWriteParams>()
        },
        type
    )

    override fun subscribe(subscription: Subscription) {
        ObserverRegistry.register(target as ObserverSource, subscription)
    }

    override fun apply(input: Any?): Any? {
        // Type 1 sorts the given list in place with the target comparator and returns that same
        // list. Every other type treats target as a one-argument function.
        return when (type) {
            1 -> {
                val list = input as MutableList<Any>
                val comparator = target as Comparator<Any>
                Collections.sort(list, comparator)
                list
            }
            else -> (target as Function1<Any?, *>).invoke(input)
        }
    }

    fun parseRemoteStrings(jsonStr: String) {
        // Empty input leaves the map unchanged and is not reported.
        if (jsonStr.isEmpty()) {
            return
        }

        val listType = object : TypeToken<List<RemoteString>>() {}.type
        try {
            val list = Gson().fromJson<List<RemoteString>>(jsonStr, listType)
            // A later entry with the same name replaces the earlier value but keeps the key's
            // original insertion position.
            for (remote_string in list) {
                val name = remote_string.name
                (target as LinkedHashMap<String, RemoteString>)[name] = remote_string
            }
        } catch (e: Exception) {
            // Parse or store failures are reported together with the raw JSON and never rethrown.
            // Entries stored before the failure stay in the map.
            val error = "json: $jsonStr"
            try {
                if (!TextUtils.isEmpty(error)) {
                    FirebaseCrashlytics.getInstance().log(error)
                }
                FirebaseCrashlytics.getInstance().recordException(e)
            } catch (e2: Throwable) {
                // If reporting to Crashlytics throws, the failure goes to the local logger instead
                // of escaping.
                Logger.logError("ExceptionUtils", e2, ActionThunk(e, error, 0))
            }
        }
    }

    fun getLocalizedString(stringId: Int, vararg formatArgs: Any): String {

        // Maps a resource id to its remote key. Most keys repeat the resource name.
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
        val remoteString = (target as LinkedHashMap<String, RemoteString>)[name]
        // Needs an exact match on the current language code. The first match wins.
        val localizedValue = remoteString?.localizeStrings?.let {
            it.find { localizedString -> localizedString.lang.equals(lang) }?.value
        }

        // formatArgs are applied only to the bundled resource. A remote value is returned as
        // stored.
        return localizedValue
            ?: MyApplication.appContext.getString(stringId, *formatArgs)
    }
    /**
     * Stored as value first, e.g. appendParam("x", "k") adds "k=x".
     */
    fun appendParam(name: Any?, value: String) {
        (target as ArrayList<String>).add("$value=$name")
    }

    /**
     * The continuation may be resumed only once, so onFailure and onResponse must not both fire
     * for one call.
     */
    override fun onFailure(call: ApiCall, t: Throwable) {
        (target as CancellableContinuation<Any?>).resumeWithException(t)
    }

    /**
     * Hands the stream to the caller and clears target. A second call fails on the null cast.
     */
    fun takeStream(): InputStream {
        val stream = target as InputStream
        target = null
        return stream
    }

    override fun onResponse(call: ApiCall, response: ApiResponse) {
        (target as CancellableContinuation<Any?>).resume(response)
    }

    fun writeRequest(params: RequestWriteParams, payload: ByteArray?) {
        CrashLogger.startTrace().use {
            val session = (target as RequestSession)
            // Example: method name "Get" with payload bytes 1, 2, 3 gives "/Get?AQID". The
            // standard alphabet can add '+', '/' and '=' to the path.
            var path = "/${session.method.name}"
            if (payload != null) {
                session.usesQuery = true
                path = "$path?${BaseEncoding.base64().encode(payload)}"
            }
            // Headers are sent under the session's state lock so writers on the same session do
            // not interleave.
            synchronized(session.state.lock) {
                RequestWriter.sendHeaders(session.state, params, path)
            }
        }
    }

    override fun onComplete() {
        (target as ObserverSource).observer.onComplete()
    }

    override fun onError(e: Throwable) {
        (target as ObserverSource).observer.onError(e)
    }

    override fun onSuccess(value: Any) {
        (target as ObserverSource).observer.onSuccess(value)
    }

    /**
     * candidate is non-null, so a null target never matches.
     */
    override fun test(candidate: Any): Boolean {
        val expected = target as String?
        return candidate == expected
    }

    override fun toString(): String {
        // Type 8 prints the collected pairs, e.g. "[k=x, a=b]".
        return if (type == 8) {
            val list = target as ArrayList<*>
            list.toString()
        } else {
            super.toString()
        }
    }
}
