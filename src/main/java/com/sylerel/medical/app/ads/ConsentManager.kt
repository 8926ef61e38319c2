/*
 * Keeps two stored answers, personalisation and privacy acceptance, in the "consent" preferences.
 * initConsent starts the ads waiting while either answer is missing. showConsentForm and
 * showPrivacyPolicyDialog ask only when their answer is absent and otherwise go straight to their
 * callbacks. The single instance comes from getInstance.
 */
package com.sylerel.medical.app.ads

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.application.MyApplication
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

/**
 * Ad consent, the app's own: a form that asks once whether ads may be personalised, and the privacy
 * policy dialog that must be accepted once. Both answers are stored.
 */
class ConsentManager private constructor() {

    /**
     * The preferences are looked up on every access through the application context, so no
     * activity is held.
     */
    private val prefs get() = MyApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Starts the ads; until both answers are given they wait for the form (banner state ShowConsent). */
    suspend fun initConsent(activity: WeakReference<out Activity>) {
        // The flag is true when non_personalized_ads is absent or privacy_accepted is not true.
        // For example, a stored false and an accepted policy give false.
        AdsManager.adsManagerInstance.launchInit(
            !prefs.contains(KEY_NON_PERSONALIZED) || !prefs.getBoolean(KEY_PRIVACY_ACCEPTED, false)
        )
    }

    /** Asks once whether ads may be personalised, stores the answer, starts the ads, then calls onDone. */
    fun showConsentForm(activity: Activity, onDone: () -> Unit) {
        val manager = AdsManager.adsManagerInstance
        // A null answer means it is already stored, so only launchInit(false) and onDone run. The
        // activity must be a LifecycleOwner, or the cast throws.
        val answer = { nonPersonalized: Boolean? ->
            if (nonPersonalized != null) {
                prefs.edit { putBoolean(KEY_NON_PERSONALIZED, nonPersonalized) }
                manager.setNonPersonalizedAdsStatus(activity, nonPersonalized)
            }
            (activity as LifecycleOwner).lifecycleScope.launch { manager.launchInit(false) }
            onDone()
        }
        // A stored answer skips the dialog.
        if (prefs.contains(KEY_NON_PERSONALIZED)) {
            answer(null)
            return
        }
        // Because the dialog cannot be cancelled, a button press is the only way on. The
        // personalised button stores false and the other stores true.
        AlertDialog.Builder(activity)
            .setTitle(R.string.consent_title)
            .setMessage(R.string.consent_message)
            .setCancelable(false)
            .setPositiveButton(R.string.consent_personalized) { _, _ -> answer(false) }
            .setNegativeButton(R.string.consent_non_personalized) { _, _ -> answer(true) }
            .show()
    }

    /** Shows the privacy policy until it is accepted: accept goes on, decline runs onDecline. */
    fun showPrivacyPolicyDialog(activity: Activity, onDecline: () -> Any?, onAccept: () -> Unit) {
        // Once accepted, the dialog is never shown again.
        if (prefs.getBoolean(KEY_PRIVACY_ACCEPTED, false)) {
            onAccept()
            return
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.privacy_title)
            .setMessage(R.string.privacy_message)
            .setCancelable(false)
            .setPositiveButton(R.string.privacy_accept) { _, _ ->
                prefs.edit { putBoolean(KEY_PRIVACY_ACCEPTED, true) }
                // The flag is stored before onAccept, so a later call skips the dialog. A decline
                // stores nothing, so the dialog returns next time.
                onAccept()
            }
            .setNegativeButton(R.string.privacy_decline) { _, _ -> onDecline() }
            .show()
    }

    companion object {
        private const val PREFS = "consent"
        private const val KEY_NON_PERSONALIZED = "non_personalized_ads"
        private const val KEY_PRIVACY_ACCEPTED = "privacy_accepted"

        @Volatile
        private var instance: ConsentManager? = null

        /**
         * Double-checked creation under the companion's lock. The volatile field makes the
         * finished instance visible to other threads.
         */
        @JvmStatic
        fun getInstance(context: Context): ConsentManager =
            instance ?: synchronized(this) {
                instance ?: ConsentManager().also { instance = it }
            }
    }
}
