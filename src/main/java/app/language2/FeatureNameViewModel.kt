package app.language2

import com.sylerel.medical.app.application.MyApplication
import androidx.lifecycle.ViewModel
import app.container.AppContainer
import app.features.FeatureManager
import app.features.ModuleRequest
import kotlinx.coroutines.flow.MutableStateFlow
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class FeatureNameViewModel: ViewModel() {
    val repository = MyApplication.instance.getFeatureManager()

    /** Whether the images module of the last loaded language is installed; null before the first load. */
    val isDownloaded = MutableStateFlow<Boolean?>(null)
    private var moduleName = ""

    /**
     * Requests are replaced before refresh so the refresh uses the text for this language.
     */
    suspend fun loadFeatureName(langCode: String) {
        val text = AppContainer.appContext().resources.getString(R.string.features_name_template, langCode)
        val requests = listOf(
            ModuleRequest(
                text
            )
        )
        // The repository must be a FeatureManager, or this cast throws.
        val manager = repository as FeatureManager
        manager.setRequests(requests)
        manager.refresh()
        moduleName = text
        isDownloaded.value = text in manager.splitInstallManager.installedModules
    }

    /** Deletes the images module when it is installed, else starts its download. */
    fun onButtonAction() {
        if (isDownloaded.value == true) {
            repository.splitInstallManager.deferredUninstall(listOf(moduleName))
        } else {
            repository.processRequests()
        }
    }
}
