/*
 * Builds module names by putting a language code from R.array.pref_lang_list_values into
 * features_name_template; an index outside that array throws.
 */
package app.language

import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import com.sylerel.medical.app.application.MyApplication

object OfflineImagesModule {
    /** Name of the offline-images module of the language at [index] of R.array.pref_lang_list_values. */
    fun nameFor(index: Int): String = MyApplication.appContext.getString(
        R.string.features_name_template,
        MyApplication.appContext.resources.getStringArray(R.array.pref_lang_list_values)[index]
    )
}
