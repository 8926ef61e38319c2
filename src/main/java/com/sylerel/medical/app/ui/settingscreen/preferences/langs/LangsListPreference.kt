/*
 * Shows the chosen language in its summary and opens a LangsDialogFragment on click. The dialog
 * gets the stored language code and the app-wide offline-images flag as arguments. Construction
 * and onClick both look up the activity's fragment manager in the same way. The constructor finds
 * a dialog that is already showing under the "LangsDialogFragment" tag and gives it a fresh
 * listener, and onClick shows a new dialog under that tag.
 */
package com.sylerel.medical.app.ui.settingscreen.preferences.langs

import app.language.LangsDialogFragment
import app.util.Logger
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.util.AttributeSet
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class LangsListPreference constructor(
    context: Context,
    attrs: AttributeSet?
) : Preference(context, attrs) {

    override fun getSummary(): CharSequence {
        // Puts the stored language code into the summary resource string. If nothing has been
        // persisted yet, StaticData.DEFAULT_LANG is used.
        return MyApplication.string(
                            R.string.dynamic_features_manager_summary_lablel_select_lang,
                            getPersistedString(StaticData.DEFAULT_LANG)
                        )
    }

    init {
        Logger.isLoggable(3)

        //Attempt to retrieve an instance of LangsDialogFragment if it has already been created
        val activity = (context as? AppCompatActivity) ?: ((context as? ContextWrapper)?.baseContext as? AppCompatActivity)
        activity?.let {

            it.supportFragmentManager?.let { fm ->
                Logger.isLoggable(3)
                // A dialog restored by the fragment manager gets a listener from this preference again
                var langsDialogFragment = fm.findFragmentByTag("LangsDialogFragment")
                if (null != langsDialogFragment) {
                    Logger.isLoggable(3)

                    // If the dialog fragment is an instance of LangsDialogFragment and not just from
                    // a class that has the same tag, reassign the listener
                    if (langsDialogFragment is LangsDialogFragment) {
                        Logger.isLoggable(3)

                        langsDialogFragment?.listener = object : LangsDialogFragment.OnDialogResultListener {

                            override fun onLangSelected() {
                            }

                        }
                    }
                }
            }
        }
    }


    override fun onClick() {
        super.onClick()
        val activity = (context as? AppCompatActivity) ?: ((context as? ContextWrapper)?.baseContext as? AppCompatActivity)
        activity?.let {
            it.supportFragmentManager?.let { fm ->
                val currentValue = getPersistedString(StaticData.DEFAULT_LANG)
                // Reads the global "images_offline" key from default shared preferences, not this
                // preference's own key, falling back to StaticData.images_offline when the key is
                // absent.
                val offlineImages = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                        "images_offline", StaticData.images_offline
                    )

                val args = Bundle()
                // The !! throws a NullPointerException if the persisted read returns null instead
                // of the default.
                args.putString("currentValue", currentValue!!)
                args.putBoolean("imagesOffline", offlineImages)

                val fragment = LangsDialogFragment().apply {
                    arguments = args
                    listener = object : LangsDialogFragment.OnDialogResultListener {
                        override fun onLangSelected() {
                        }
                    }
                }

                fm.let {
                    // This tag must match the one searched in init, or a dialog recreated by the
                    // fragment manager is never found and rewired.
                    fragment.show(it, "LangsDialogFragment")
                }
            }
        }
    }

}
