package app.language2

import com.sylerel.medical.app.application.MyApplication
import androidx.lifecycle.ViewModel
import app.container.AppContainer
import features.FeatureManager
import features.LocalizedStringRequest
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class FeatureNameViewModel: ViewModel() {
    val repository = MyApplication.instance.getService()

    /**
     * Requests are replaced before refresh so the refresh uses the text for this language.
     */
    suspend fun loadFeatureName(langCode: String) {
        val text = MyApplication.appContext.resources.getString(R.string.features_name_template, langCode)
        val requests = listOf(
            LocalizedStringRequest(
                text
            )
        )
        // The repository must be a FeatureManager, or this cast throws.
        val manager = repository as FeatureManager
        manager.setRequests(requests)
        manager.refresh()
    }
}
