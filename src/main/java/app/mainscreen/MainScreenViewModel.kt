package app.mainscreen

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.features.DownloadingState
import app.features.ErrorMessageState
import app.features.InstallCompletedState
import app.features.InstallPendingState
import app.features.InstalledState
import app.features.LocaleChangedState
import app.features.ModuleRequest
import app.util.Logger
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.databases.RepoItems
import com.sylerel.medical.app.data.models.CategoryInfo
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Screen state for the name filter and the full-text switch. Every change goes through
 * state.update so concurrent writers from the init, IO and UI paths don't overwrite each other's
 * fields.
 */
class MainScreenViewModel : ViewModel() {

    val state = MutableStateFlow(
        MainScreenUiState(
            fullTextActiveCountFromInstall = PreferencesHelper.getCountFulltextSearch(),
            isHiddenFilter = true,
            filterName = FilterNameSelected,
            filterFulltext = FulltextInitial
        )
    )
    /**
     * Same MutableStateFlow object as state, not a read-only view, so collectors and writers share
     * one value.
     */
    val uiState = state
    var enabled: Boolean = false
    var lastLoaderRequest = LoaderRequest()
    var category = CategoryInfo(0, "")
    /**
     * Any stored mode other than 0 becomes 1, so searchMode only ever holds 0 or 1.
     */
    var searchMode: Int = if (StaticData.getSearchMode() == 0) 0 else 1

    init {
        // Runs on Dispatchers.Default so the database and preference checks stay off the main
        // thread. Any Throwable is logged, and filterFulltext then keeps its last value.
        viewModelScope.launch(Dispatchers.Default) {
            try {
                if (RepoItems.needInstallOrUpgradeFts()) {
                    if (PreferencesHelper.isFulltextSearchActive()) {
                        // Queues an install on IO in its own coroutine. The install below still
                        // runs here either way.
                        startFtsInstall()
                    }

                    val featureManager = MyApplication.appContainer().featureManager()
                    val featureName = MyApplication.appContext()
                        .getString(com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R.string.features_fts_name_template)
                    val featureId = featureManager.install(ModuleRequest(featureName))
                    // Collects in this coroutine until the flow ends. A failure shows the error
                    // message and does not set FulltextDeselected.
                    // The fuller mapping of the install states, which also copies the index once
                    // the module is installed.
                    featureId.collect(FulltextStateCollector(this@MainScreenViewModel, 0))
                } else {
                    val enabledPrefs = PreferencesHelper.isFulltextSearchActive()
                    val available = enabledPrefs || PreferencesHelper.getCountFulltextSearch() > 0
                    state.update {
                        it.copy(
                            filterFulltext = if (available)
                                FulltextActive else FulltextInactive
                        )
                    }
                }
            } catch (e: Throwable) {
                Logger.error("MainScreenViewModel", e) { "Failed to check full-text search" }
            }
        }
    }


    /**
     * Transitions: Active goes to Inactive when the name filter is selected, else to
     * FulltextOnlyDeselected. Inactive or Deselected go to Active if usable, else Unavailable.
     * FulltextOnlyDeselected goes back to Active.
     */
    fun toggleSearchMode() {
        state.update { currentState ->
            val nextFulltext = when (currentState.filterFulltext) {
                is FulltextActive -> if (currentState.filterName is FilterNameSelected) FulltextInactive else FulltextOnlyDeselected
                is FulltextInactive, is FulltextDeselected -> if (PreferencesHelper.isFulltextSearchActive() || PreferencesHelper.getCountFulltextSearch() > 0)
                    FulltextActive else FulltextUnavailable
                is FulltextOnlyDeselected -> FulltextActive
                // any other state is left as it is
                else -> currentState.filterFulltext
            }
            currentState.copy(filterFulltext = nextFulltext)
        }
    }

    /**
     * Flips the name filter. A selected one becomes deselected while full-text is Active, else it
     * asks to be reselected; any other goes back to selected.
     */
    fun updateStatus() {
        state.update { currentState ->
            val nextName = when (currentState.filterName) {
                is FilterNameSelected -> if (currentState.filterFulltext is FulltextActive) FilterNameDeselected else FilterNameReselect
                is FilterNameDeselected, is FilterNameReselect -> FilterNameSelected
            }
            currentState.copy(filterName = nextName)
        }
    }

    /**
     * Flags are only ever set to true. A disabled search mode leaves its key absent rather than
     * false. FilterNameDeselected never sets search_by_name.
     */
    fun buildFilterBundle(query: String): Bundle {
        return Bundle().apply {
            putString("filter", query)
            val nameSearch = state.value.filterName
            if (nameSearch is FilterNameSelected || nameSearch == FilterNameReselect) {
                putBoolean("search_by_name", true)
            }
            val fulltext = state.value.filterFulltext
            if ((fulltext is FulltextActive || fulltext == FulltextOnlyDeselected) && spendFreeFulltextUse(query)) {
                putBoolean("search_by_fulltext", true)
            }
        }
    }

    /**
     * A session's first full-text search on the free count spends one use and unlocks the session;
     * once the count is spent (below 0) the search runs by name and the chip turns unavailable.
     */
    private fun spendFreeFulltextUse(query: String): Boolean {
        if (query.isEmpty() || PreferencesHelper.isFulltextSearchActive()) return true
        if (PreferencesHelper.fullTextActiveCountDecrease() >= 0) {
            PreferencesHelper.turnOnFulltextSearchForSession()
            return true
        }
        state.update { it.copy(filterFulltext = FulltextUnavailable) }
        return false
    }
    fun toLoaderArgs(query: String): Bundle = buildFilterBundle(query)

    fun onSearchFocusChanged(focused: Boolean) {
        UpdateHiddenFilterFlag(this, focused).run()
    }

    /**
     * The message travels as a filterFulltext state, so it replaces the switch state until another
     * transition overwrites it.
     */
    fun showMessage(message: String) {
        state.update {
            it.copy(filterFulltext = DownloadFeatureError(message))
        }
    }

    fun startFtsInstall() {
        // debug-level log check
        Logger.isLoggable(Log.DEBUG)
        viewModelScope.launch(Dispatchers.IO) {
            Logger.isLoggable(Log.DEBUG)
            // Checked again on IO because the caller's check may already be out of date.
            val needInstall = RepoItems.needInstallOrUpgradeFts()
            if (needInstall) {
                // Disables the switch while the request is queued and processed.
                state.update { it.copy(filterFulltext = FulltextDownloadStart) }
                val featureManager = MyApplication.appContainer().featureManager()
                val featureName = MyApplication.appContext()
                    .getString(com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R.string.features_fts_name_template)
                featureManager.addRequests(listOf(ModuleRequest(featureName)))
                featureManager.processRequests()
            } else {
                state.update {
                    it.copy(
                        filterFulltext =
                        if (PreferencesHelper.isFulltextSearchActive() || PreferencesHelper.getCountFulltextSearch() > 0)
                            FulltextActive else FulltextUnavailable
                    )
                }
            }
        }
    }
}
