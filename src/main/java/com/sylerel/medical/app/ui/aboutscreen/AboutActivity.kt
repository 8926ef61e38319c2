/*
 * Shows the about screen in the app's chosen language. It gives each row view a click listener
 * numbered in layout order. The version row's handler shows the app version in a toast, and up
 * navigation just closes the screen.
 */
package com.sylerel.medical.app.ui.aboutscreen

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.about.AboutClickListener
import app.container.AppContainer
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.common.LocaleHelper

/**
 * Rows of icon and text: privacy policy, store page, developer page, licences, then the version.
 */
class AboutActivity : AppCompatActivity() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setTitle(R.string.title_about)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val rows = findViewById<ViewGroup>(R.id.aboutRows)
        var position = 0
        for (i in 0 until rows.childCount) {
            val row = rows.getChildAt(i)
            // A grouped row gives one position per child, and any other row gives one position.
            // For example, a row of two children followed by a single view gives positions 0, 1
            // and 2.
            val views = if (row is ViewGroup) (0 until row.childCount).map { row.getChildAt(it) } else listOf(row)
            for (view in views) {
                // Each view gets its own listener object, holding the position it was numbered
                // with.
                val listener = AboutClickListener(this, position++)
                view.setOnClickListener { listener(it) }
            }
        }
    }

    /**
     * The version row shows the app version.
     */
    fun onRowClick() {
        AppContainer.showToast(MyApplication.container, getString(R.string.about_version) + " " + StaticData.getAppVersionName())
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
