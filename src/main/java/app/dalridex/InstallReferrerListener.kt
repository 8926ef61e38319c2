/*
 * Reads the install referrer once the client has connected and reports its UTM parameters to
 * analytics. activity must hold an ItemsListActivity before setup finishes, because the referrer
 * client and the log tag both come from it. The OK, SERVICE_UNAVAILABLE and FEATURE_NOT_SUPPORTED
 * branches each end the connection. A failure while reading the referrer is reported to
 * Crashlytics rather than thrown.
 */
package app.dalridex

import android.text.TextUtils
import android.net.Uri
import app.util.Logger
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import com.sylerel.medical.app.utils.analytics.TrackerUtils

/**
 * Install referrer listener of the main screen: activity is the ItemsListActivity whose client
 * reports the referrer.
 */
class InstallReferrerListener(var activity: Any?) : InstallReferrerStateListener {

    /**
     * Leaves activity null, so it must be assigned before onInstallReferrerSetupFinished runs; the
     * cast there fails on null.
     */
    constructor() : this(null)

    override fun onInstallReferrerServiceDisconnected() {
        Logger.isLoggable(3)
    }

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        // The cast comes before any branch, so a null or wrong activity throws even for response
        // codes that are ignored later.
        val itemsListActivity = activity as ItemsListActivity
        Logger.isLoggable(3)
        // Codes 0, 1 and 2 are OK, SERVICE_UNAVAILABLE and FEATURE_NOT_SUPPORTED, as the log texts
        // show. Any other code returns without ending the connection.
        if (responseCode == InstallReferrerResponse.OK) {
            try {
                val referrerDetails = itemsListActivity.referrerClient.installReferrer
                val installReferrer = referrerDetails.installReferrer
                Logger.isLoggable(3)
                // Prefixing "?" makes the referrer parse as a query string; for example,
                // "utm_source=news&utm_medium=mail" gives source "news", medium "mail", and empty
                // campaign and term. A repeated key keeps its first value.
                val parameters = Uri.parse("?$installReferrer").let { uri -> uri.queryParameterNames.associateWith { uri.getQueryParameter(it) } }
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
                    // th is recorded as a non-fatal report, after the message has been added to
                    // the Crashlytics log.
                    FirebaseCrashlytics.getInstance().recordException(th)
                } catch (th2: Throwable) {
                    Logger.logError("ExceptionUtils", th2) { "$message >> failure:$th" }
                }
            } finally {
                // The connection is ended whether or not reading the referrer succeeded.
                itemsListActivity.referrerClient.endConnection()
            }
        } else if (responseCode == InstallReferrerResponse.SERVICE_UNAVAILABLE) {
            val tag = itemsListActivity.logTag
            try {
                // Failures to end the connection are logged and swallowed, so the callback never
                // throws.
                itemsListActivity.referrerClient.endConnection()
            } catch (th3: Throwable) {
                Logger.logError(tag, th3) { "RESULT_SERVICE_UNAVAILABLE >> failure" }
            }
        } else {
            if (responseCode != InstallReferrerResponse.FEATURE_NOT_SUPPORTED) {
                return
            }
            val tag = itemsListActivity.logTag
            try {
                itemsListActivity.referrerClient.endConnection()
            } catch (th4: Throwable) {
                Logger.logError(tag, th4) { "RESULT_FEATURE_NOT_SUPPORTED >> failure" }
            }
        }
    }
}
