package com.sylerel.medical.app.ads

import android.app.Activity
import android.content.Context
import java.lang.ref.WeakReference

/**
 * Ad consent. The consent SDK is not part of this build, so consent is never required: no form
 * is shown and ads start at once (non-personalised only if a stored choice says so).
 */
class ConsentManager private constructor(private val context: Context) {

    /** Starts the ads, with no consent form pending. */
    suspend fun initConsent(activity: WeakReference<out Activity>) {
        AdsManager.adsManagerInstance.launchInit(false)
    }

    /** There is no form to show; the caller goes on at once. */
    fun showConsentForm(activity: Activity, onDone: () -> Unit) {
        onDone()
    }

    /** Consent is not required, so the privacy choice counts as accepted. */
    fun showPrivacyPolicyDialog(activity: Activity, onDecline: () -> Any?, onAccept: () -> Unit) {
        onAccept()
    }

    companion object {
        @Volatile
        private var instance: ConsentManager? = null

        @JvmStatic
        fun getInstance(context: Context): ConsentManager =
            instance ?: synchronized(this) {
                instance ?: ConsentManager(context.applicationContext).also { instance = it }
            }
    }
}
