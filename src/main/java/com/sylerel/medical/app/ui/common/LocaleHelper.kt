/*
 * Builds contexts whose configuration carries the locale of StaticData.lang, read again on each
 * access.
 */
package com.sylerel.medical.app.ui.common

import android.content.Context
import android.content.res.Configuration
import com.sylerel.medical.app.data.models.StaticData
import java.util.Locale

/**
 * The locale of the app's chosen language, applied to activity contexts.
 */
object LocaleHelper {
    val currentLocale: Locale
        get() = Locale.forLanguageTag(StaticData.lang)

    fun onAttach(context: Context): Context {
        // The configuration is copied, so the passed context's own configuration stays unchanged.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(currentLocale)
        return context.createConfigurationContext(configuration)
    }
}
