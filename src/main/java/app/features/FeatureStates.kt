package app.features

import com.google.android.play.core.splitinstall.SplitInstallSessionState

/** A module or a language the feature manager installs. */
sealed interface LanguageRequest

/** A module wanted by its localized name (e.g. the full-text or offline-images module). */
data class LocalizedStringRequest(val name: String) : LanguageRequest

/** The language at [index] of R.array.pref_lang_list_values. */
data class ClickEvent(val index: Int) : LanguageRequest

/** Install state of one requested module. */
sealed class ErrorState

data object InitializingState : ErrorState()

data object DownloadRequiredState : ErrorState()

data class DownloadingState(val progress: Int) : ErrorState()

data class ErrorMessageState(val message: String) : ErrorState()

data object InstallPendingState : ErrorState()

data object InstallCompletedState : ErrorState()

data object InstalledState : ErrorState()

data object LocaleChangedState : ErrorState()

/** Play asks the user to confirm a large download. */
data class ConfirmationRequiredState(val session: SplitInstallSessionState) : ErrorState() {
    val information: SplitInstallSessionState get() = session
}
