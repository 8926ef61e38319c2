/*
 * Groups language-id lookup, error-to-text conversion, Locale building and a share chooser for the
 * app's store page; several methods only forward to idFor or errorText.
 */
package app.premium

import android.app.Activity
import android.content.Intent
import com.sylerel.medical.app.data.models.StaticData
import java.util.Locale

object LanguageIds {

    private val ids = mapOf("en" to 1, "ru" to 2)

    /**
     * Unknown codes fall back to the id of en; e.g. "de" gives 1 and "ru" gives 2.
     */
    fun idFor(lang: String): Int = ids[lang] ?: ids.getValue("en")

    fun idOf(lang: String) = idFor(lang)

    fun getLanguageId(lang: String) = idFor(lang)

    fun languageId(lang: String) = idFor(lang)

    /** The user-facing text of an error. */
    fun errorText(t: Throwable): String = t.localizedMessage ?: t.toString()

    fun describe(t: Throwable) = errorText(t)

    fun errorMessage(t: Throwable) = errorText(t)

    /**
     * Reads StaticData.lang on each call, so the Locale follows later changes to it.
     */
    fun getLocale(): Locale = Locale(StaticData.lang)

    /** Offers the app's store page to other apps, under the given chooser title. */
    fun shareText(activity: Activity, title: String) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.packageName)
        activity.startActivity(Intent.createChooser(intent, title))
    }
}
