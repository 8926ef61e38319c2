/*
 * Shows SettingsFragment in a single container, with an up arrow that simply closes the activity,
 * and with resources in the locale that LocaleHelper applies.
 */
package com.sylerel.medical.app.ui.settingscreen

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.settings.SettingsFragment
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import com.sylerel.medical.app.ui.common.LocaleHelper

/**
 * Hosts the preference screen; the main screen restarts the app on return when a setting needs it.
 */
class SettingsActivity : AppCompatActivity() {

    /**
     * The context handed to super is the one whose resources this activity uses, so its strings
     * follow the locale LocaleHelper applies.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setTitle(R.string.title_settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // After recreation the fragment manager restores the fragment itself; replacing it again
        // would create a second instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settingsContainer, SettingsFragment())
                .commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

}
