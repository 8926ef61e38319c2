/*
 * Shows whether article images are stored offline or loaded online, based on this preference's
 * persisted boolean. A click first checks PreferencesHelper.isAdsDisabled. If it returns true, an
 * OfflineImagesDialog is opened with the current language and checkbox state. If it returns false,
 * the click is passed to CallbackAdapter2. The persist and notify methods are made public so that
 * the dispatcher can write the result back from outside the class.
 */
package com.sylerel.medical.app.ui.settingscreen.preferences.offlineimages

import app.billing2.CallbackAdapter2
import app.dispatch.CallbackDispatcher
import app.language2.OfflineImagesDialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.util.AttributeSet
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class OfflineImagesPreference constructor(
    context: Context,
    attrs: AttributeSet?
) : Preference(context, attrs) {

    override fun getSummary(): CharSequence? {
        // With no stored value the default false applies, so a fresh install shows the online
        // label.
        if (getPersistedBoolean(false)) {
            return  MyApplication.string(R.string.dynamic_features_manager_text_lablel_offline_image)
        } else {
            return MyApplication.string(R.string.dynamic_features_manager_text_lablel_online_image)
        }
    }

    override fun onClick() {
        super.onClick()
        // The dialog opens only when ads are disabled. Otherwise the flag is cleared and the
        // purchase screen opens.
        if (PreferencesHelper.isAdsDisabled(context)) {
            val activity = (context as? AppCompatActivity) ?: ((context as? ContextWrapper)?.baseContext as? AppCompatActivity)

            activity?.supportFragmentManager?.let {
                var initIsChecked = getPersistedBoolean(false)

                val langCode = PreferenceManager.getDefaultSharedPreferences(context).getString(
                        "lang", StaticData.DEFAULT_LANG
                    )

                // The key falls back to DEFAULT_LANG when absent, so this is null only if a null
                // value was stored. In that case the click opens nothing.
                if (langCode != null) {

                    val args = Bundle()
                    args.putString("langCode", langCode)
                    args.putBoolean("initIsChecked", initIsChecked)

                    val fragment = OfflineImagesDialog().apply {
                        arguments = args
                        // Stores the checkbox state and redraws the preference.
                        resultListener = CallbackDispatcher(this@OfflineImagesPreference, 4)
                    }
                    fragment.show(it, "OfflineImagesDialogFragment")
                }
            }
        } else {
            CallbackAdapter2(this, 0).onPreferenceClick(this)
        }
    }

    /**
     * Widened from protected to public so code outside the Preference subclass, such as the
     * CallbackDispatcher passed to the dialog, can store the value and refresh the row.
     */
    public override fun persistBoolean(value: Boolean): Boolean = super.persistBoolean(value)

    public override fun notifyChanged() = super.notifyChanged()
}
