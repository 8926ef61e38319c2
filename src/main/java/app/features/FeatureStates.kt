/*
 * Requests name what to install, and states report where each request stands; FeatureManager
 * stores the states keyed by name.
 */
package app.features

import com.google.android.play.core.splitinstall.SplitInstallSessionState

/** A module or a language the feature manager installs. */
sealed interface InstallRequest

/** A module wanted by its localized name (e.g. the full-text or offline-images module). */
data class ModuleRequest(val name: String) : InstallRequest

/** The language at [index] of R.array.pref_lang_list_values. */
data class LanguageIndexRequest(val index: Int) : InstallRequest

/** Install state of one requested module. */
sealed class InstallState

/**
 * Given for names with no recorded state and for session statuses that are not mapped.
 */
data object InitializingState : InstallState()

data object DownloadRequiredState : InstallState()

/**
 * progress is a percent from 0 to 100.
 */
data class DownloadingState(val progress: Int) : InstallState()

data class ErrorMessageState(val message: String) : InstallState()

data object InstallPendingState : InstallState()

/**
 * The download is done or is installing, but is not yet installed.
 */
data object InstallCompletedState : InstallState()

data object InstalledState : InstallState()

/**
 * Marks an installed language session; modules get InstalledState.
 */
data object LocaleChangedState : InstallState()

/** Play asks the user to confirm a large download. */
data class ConfirmationRequiredState(val session: SplitInstallSessionState) : InstallState()
