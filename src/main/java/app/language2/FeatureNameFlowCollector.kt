/*
 * Collects install states of the owner's language module, named by features_name_template filled
 * with the language code, passing each to ViewStateCollector with action 1.
 */
package app.language2

import app.imagesearch2.ViewStateCollector
import app.container.AppContainer
import app.features.ModuleRequest
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

suspend fun collectFeatureName(owner: OfflineImagesDialog) {
    owner.viewModelLazy.value.repository.observe(
        ModuleRequest(
            AppContainer.appContext().resources.getString(
                R.string.features_name_template,
                owner.langCode
            )
        )
    ).collect(ViewStateCollector(owner, 1))
}
