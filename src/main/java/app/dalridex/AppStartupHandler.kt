package app.dalridex

import android.text.TextUtils
import api.ItemAdapter
import app.callbacks.ErrorCallback
import app.checks.NullChecks
import app.clicks.Listener
import app.functions.AppContainer
import app.items.AdapterItem
import app.network.ApiCall
import app.network.ApiResponse
import app.network.CallAwaiter
import app.network.CallListener
import app.network.PendingCall
import app.network.ResultAdapter
import app.operators.ZipCoordinator
import app.selection.FastSelectionHandler
import app.stemming.ArabicWordStemmer
import app.stemming.CatalanWordStemmer
import app.stemming.DanishWordStemmer
import app.stemming.DutchWordStemmer
import app.stemming.EnglishWordStemmer
import app.stemming.FinnishWordStemmer
import app.stemming.FrenchWordStemmer
import app.stemming.GermanWordStemmer
import app.stemming.GreekWordStemmer
import app.stemming.HungarianWordStemmer
import app.stemming.IndonesianWordStemmer
import app.stemming.IrishWordStemmer
import app.stemming.ItalianWordStemmer
import app.stemming.NorwegianWordStemmer
import app.stemming.PorterWordStemmer
import app.stemming.PortugueseWordStemmer
import app.stemming.RomanianWordStemmer
import app.stemming.RussianWordStemmer
import app.stemming.SpanishWordStemmer
import app.stemming.StemmerAlgorithm
import app.stemming.SwedishWordStemmer
import app.stemming.TurkishWordStemmer
import app.util.ConfigLoader
import app.util.Logger
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.android.material.timepicker.a_2
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import java.lang.reflect.Type
import retrofit2.HttpException

/**
 * What payload holds depends on which interface the caller uses. Each method casts it, so an
 * instance works only in the role matching the object it was built with.
 */
class AppStartupHandler : InstallReferrerStateListener, ErrorCallback, Listener, CallListener, ResultAdapter {

    var payload: Any? = null

    constructor() : super() {
        this.payload = null
    }

    override fun apply(obj: Any?): Any? {
        val apply = ((payload as ZipCoordinator).zipper as AppContainer).apply(arrayOf(obj))
        // A null result from the zipper is rejected here with this message instead of being passed
        // downstream.
        NullChecks.requireNonNull(apply, "The zipper returned a null value")
        return apply
    }

    fun getStringValue(): String {
        return payload as String
    }

    override fun getType(): Type {
        return payload as Type
    }

    constructor(payload: Any?) : super() {
        this.payload = payload
    }

    override fun onItemSelected(
        lastParentAdapter: ItemAdapter,
        item: AdapterItem,
        i: Int
    ): Boolean {
        (payload as FastSelectionHandler).deselect(item, -1)
        return false
    }

    override fun onCallFailure(call: ApiCall, e: Throwable) {
        a_2.u(payload as CallAwaiter, e)
    }

    override fun getCall(call: PendingCall): CallAwaiter {
        val callAwaiter = CallAwaiter(call)
        // The enqueued holder has type 10, so the call's success and failure callbacks reach the
        // awaiter returned here. The awaiter is returned before the call finishes.
        call.enqueue(TaggedHolder(callAwaiter, 10))
        return callAwaiter
    }

    override fun onCallResponse(call: ApiCall, response: ApiResponse) {
        // Responses outside 200..299 become an HttpException that carries the response, so callers
        // see a failure instead of an error body.
        val successful = response.rawResponse.isSuccessful
        val callAwaiter = payload as CallAwaiter
        if (successful) {
            a_2.t(callAwaiter, response.body)
        } else {
            a_2.v(callAwaiter, HttpException(response))
        }
    }

    override fun onInstallReferrerServiceDisconnected() {
        Logger.isLoggable(3)
    }

    override fun onInstallReferrerSetupFinished(i: Int) {
        val itemsListActivity = payload as ItemsListActivity
        Logger.isLoggable(3)
        // Codes 0, 1 and 2 are OK, SERVICE_UNAVAILABLE and FEATURE_NOT_SUPPORTED, as the log texts
        // show. Any other code returns without ending the connection.
        if (i == 0) {
            try {
                val referrerDetails = itemsListActivity.referrerClient.installReferrer
                val installReferrer = referrerDetails.installReferrer
                Logger.isLoggable(3)
                val parameters = ConfigLoader.parseParameters(installReferrer)
                // Missing UTM parameters are sent as empty strings, so the tracker always receives
                // four values.
                val source = parameters["utm_source"] ?: ""
                val medium = parameters["utm_medium"] ?: ""
                val campaign = parameters["utm_campaign"] ?: ""
                val term = parameters["utm_term"] ?: ""
                TrackerUtils.campaign_details(
                    source,
                    medium,
                    campaign,
                    term
                )
            } catch (th: Throwable) {
                val message = "onInstallReferrerSetupFinished"
                // Reporting is guarded too. If Crashlytics fails, the error goes to the local log
                // instead of escaping the callback.
                try {
                    if (!TextUtils.isEmpty(message)) {
                        FirebaseCrashlytics.getInstance().log(message)
                    }
                    FirebaseCrashlytics.getInstance().recordException(th)
                } catch (th2: Throwable) {
                    Logger.logError("ExceptionUtils", th2) { stringBuffer ->
                        stringBuffer.append(message)
                        stringBuffer.append(" >> failure:")
                        stringBuffer.append(th)
                    }
                }
            } finally {
                // The connection is ended whether or not reading the referrer succeeded.
                itemsListActivity.referrerClient.endConnection()
            }
        } else if (i == 1) {
            val tag = itemsListActivity.logTag
            try {
                // Failures to end the connection are logged and swallowed, so the callback never
                // throws.
                itemsListActivity.referrerClient.endConnection()
            } catch (th3: Throwable) {
                Logger.logError(tag, th3) { stringBuffer ->
                    stringBuffer.append("RESULT_SERVICE_UNAVAILABLE >> failure")
                }
            }
        } else {
            if (i != 2) {
                return
            }
            val tag = itemsListActivity.logTag
            try {
                itemsListActivity.referrerClient.endConnection()
            } catch (th4: Throwable) {
                Logger.logError(tag, th4) { stringBuffer ->
                    stringBuffer.append("RESULT_FEATURE_NOT_SUPPORTED >> failure")
                }
            }
        }
    }

    /**
     * Each listed algorithm gets its own stemmer. A null or unlisted value throws
     * IllegalStateException.
     */
    constructor(algorithm: StemmerAlgorithm?) : this() {
        this.payload = when (algorithm) {
            StemmerAlgorithm.ARABIC -> ArabicWordStemmer(0)
            StemmerAlgorithm.DANISH -> DanishWordStemmer()
            StemmerAlgorithm.DUTCH -> DutchWordStemmer()
            StemmerAlgorithm.CATALAN -> CatalanWordStemmer(0)
            StemmerAlgorithm.ENGLISH -> EnglishWordStemmer()
            StemmerAlgorithm.FINNISH -> FinnishWordStemmer()
            StemmerAlgorithm.FRENCH -> FrenchWordStemmer()
            StemmerAlgorithm.GERMAN -> GermanWordStemmer()
            StemmerAlgorithm.GREEK -> GreekWordStemmer()
            StemmerAlgorithm.HUNGARIAN -> HungarianWordStemmer()
            StemmerAlgorithm.INDONESIAN -> IndonesianWordStemmer()
            StemmerAlgorithm.IRISH -> IrishWordStemmer()
            StemmerAlgorithm.ITALIAN -> ItalianWordStemmer()
            StemmerAlgorithm.NORWEGIAN -> NorwegianWordStemmer()
            StemmerAlgorithm.PORTER -> PorterWordStemmer()
            StemmerAlgorithm.PORTUGUESE -> PortugueseWordStemmer()
            StemmerAlgorithm.ROMANIAN -> RomanianWordStemmer()
            StemmerAlgorithm.RUSSIAN -> RussianWordStemmer()
            StemmerAlgorithm.SPANISH -> SpanishWordStemmer()
            StemmerAlgorithm.SWEDISH -> SwedishWordStemmer()
            StemmerAlgorithm.TURKISH -> TurkishWordStemmer()
            else -> throw IllegalStateException("Unexpected stemmer algorithm: $algorithm")
        }
    }

}
