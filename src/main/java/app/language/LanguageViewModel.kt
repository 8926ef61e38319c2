/*
 * Queues installs of a language and, when asked, its offline images module through the feature
 * manager, and exposes their combined install state as one StateFlow. updateLanguage sets a
 * LanguageIndexRequest, plus an optional ModuleRequest, and then awaits them. loadLanguageState
 * maps the index to a language code and checks it against the codes listed in resources. It then
 * merges the two per-request state flows into one state through a fixed order of checks. The
 * result is shared in viewModelScope starting from InitializingState, and stays active while
 * collected and for 5 seconds after the last collector leaves.
 */
package app.language

import com.sylerel.medical.app.application.MyApplication
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di.AppContainer
import app.features.LanguageIndexRequest
import app.features.ConfirmationRequiredState
import app.features.DownloadRequiredState
import app.features.DownloadingState
import app.features.ErrorMessageState
import app.features.InstallState
import app.features.InitializingState
import app.features.InstallCompletedState
import app.features.InstallPendingState
import app.features.InstalledState
import app.features.InstallRequest
import app.features.LocaleChangedState
import app.features.ModuleRequest
import app.util.Logger
import com.sylerel.medical.app.data.models.StaticData
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class LanguageViewModel: ViewModel() {
    private val featureManager = MyApplication.instance.getFeatureManager()
    /**
     * Language codes listed for this build; loadLanguageState answers with an error for any index
     * whose mapped code is missing here.
     */
    private val languageCodes: Array<String> = AppContainer.getAppContext().resources.getStringArray(R.array.pref_lang_list_values)

    suspend fun updateLanguage(langIndex: Int, requireOfflineImages: Boolean) {
        // The language request always comes first. The images module name comes from the same
        // index, so both requests refer to one language.
        val requests = mutableListOf<InstallRequest>(LanguageIndexRequest(langIndex))
        if (requireOfflineImages) {
            requests.add(ModuleRequest(OfflineImagesModule.nameFor(langIndex)))
        }
        featureManager.setRequests(requests)
        // setRequests runs first so that awaitRequests starts after the new list is in place.
        featureManager.awaitRequests()
    }

    suspend fun loadLanguageState(langIndex: Int): StateFlow<InstallState?> {

        // Indices not listed, such as 0, 2, 9 and 12, fall back to en; for example, index 3 gives
        // de and index 11 gives in.
        val langCode = when (langIndex) {
            1    -> { "ru" }
            3    -> { "de" }
            4    -> { "pt" }
            5    -> { "fr" }
            6    -> { "it" }
            7    -> { "es" }
            8    -> { "ja" }
            10   -> { "sv" }
            11   -> { "in" }
            13   -> { "tr" }
            14   -> { "no" }
            15   -> { "pl" }
            else -> { "en" }
        }
        // An unlisted code gets a fixed flow holding one error built with 5 and the code as format
        // arguments, so callers still receive a StateFlow.
        if (!languageCodes.contains(langCode)) {
            return MutableStateFlow(
                ErrorMessageState(
                    AppContainer.formatString(
                        R.string.dynamic_features_manager_error_progress_failed,
                        5,
                        "lang $langCode not supported"
                    )
                )
            )
        }
        Logger.isLoggable(Log.DEBUG)
        // С офлайн-картинками состояние собирается из модуля языка и модуля картинок, иначе берётся состояние языка
        return combine(
            featureManager.stateFlow(LanguageIndexRequest(langIndex)),
            featureManager.stateFlow(ModuleRequest(OfflineImagesModule.nameFor(langIndex)))
        ) { langState, offlineImagesState ->
            if (Logger.isLoggable(Log.DEBUG)) {
                langState.toString()
                offlineImagesState.toString()
            }
            // With offline images off, the images flow is still collected but its state is
            // ignored. Otherwise the checks run in order and the first match wins. For example,
            // lang Installed with images Downloading fails the Installed rule, which needs both
            // sides, and ends at the Downloading rule with the images progress. Language
            // LocaleChanged outranks every images state.
            if (!StaticData.images_offline) { return@combine langState } else
            if (langState is LocaleChangedState) { return@combine LocaleChangedState } else
            if (langState is InstalledState && offlineImagesState is InstalledState) { return@combine InstalledState } else
            if (langState is InitializingState || offlineImagesState is InitializingState) { return@combine InitializingState } else
            if (langState is DownloadRequiredState || offlineImagesState is DownloadRequiredState) { return@combine DownloadRequiredState } else
            if (langState is ErrorMessageState || offlineImagesState is ErrorMessageState) {
                // Messages from both sides are joined with no separator, the language message
                // first.
                return@combine ErrorMessageState(
                    buildString {
                        append("")
                        if (langState is ErrorMessageState) {
                            append(langState.message)
                        }
                        if (offlineImagesState is ErrorMessageState) {
                            append(offlineImagesState.message)
                        }
                    }
                )
            } else
            if (langState is InstallPendingState || offlineImagesState is InstallPendingState) { return@combine InstallPendingState } else
            if (langState is DownloadingState || offlineImagesState is DownloadingState) { return@combine (
                if (langState is DownloadingState) { DownloadingState(langState.progress) } else
                if (offlineImagesState is DownloadingState) { DownloadingState(offlineImagesState.progress) } else
                { errorState(5, langState, offlineImagesState) }
            )} else
            if (langState is InstallCompletedState || offlineImagesState is InstallCompletedState) { return@combine (
                if (langState is InstallCompletedState || offlineImagesState is InstallCompletedState) { InstallCompletedState } else
                { errorState(1, langState, offlineImagesState) }
            )} else
            if (langState is ConfirmationRequiredState || offlineImagesState is ConfirmationRequiredState) { return@combine (
                if (langState is ConfirmationRequiredState && offlineImagesState is ConfirmationRequiredState) {
                    // When both sides wait for confirmation, the result is accepted only if they
                    // share one session id; differing ids give error 3 rather than picking one
                    // side. When only one side waits, its session is used.
                    if (langState.session.sessionId() != offlineImagesState.session.sessionId()) { errorState(3, langState, offlineImagesState) }
                    else { ConfirmationRequiredState(langState.session) }
                } else
                if (langState is ConfirmationRequiredState) { ConfirmationRequiredState(langState.session) } else
                if (offlineImagesState is ConfirmationRequiredState) { ConfirmationRequiredState(offlineImagesState.session) } else
                { errorState(4, langState, offlineImagesState) }
            )} else
            { errorState(2, langState, offlineImagesState) }

        }.stateIn(scope = viewModelScope, started = SharingStarted.WhileSubscribed(5000), InitializingState)
    }

    /**
     * Formats the shared progress-failed string with n and both states' text. Each caller passes
     * its own n, from 1 to 5, so the message shows which branch produced it.
     */
    private fun errorState(n: Int, langState: InstallState, offlineImagesState: InstallState) = ErrorMessageState(
        AppContainer.formatString(
            R.string.dynamic_features_manager_error_progress_failed,
            n,
            "langsState: $langState, offlineImagesState: $offlineImagesState"
        )
    )
}
