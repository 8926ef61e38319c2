/*
 * Mirrors the view model's UI state onto the main screen: filterFulltext sets the full-text chip's
 * checked and enabled flags, filterName sets the search view's loading indicator, and an error
 * state opens a dialog. shownError is the only state kept between emissions. Any non-error state
 * clears it, so a later equal error shows again. run suspends until the activity is destroyed, so
 * it must be launched from a coroutine.
 */
package app.mainscreen

import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class CollectOnStart(
    private val activity: MainScreenActivity
) {
    /**
     * Checked with != against the current filterFulltext, so no new dialog opens while the state
     * still equals the error last shown.
     */
    private var shownError: Any? = null

    suspend fun run() {
        // Collection stops below STARTED and restarts on return. StateFlow then re-delivers the
        // current value; a DownloadFeatureError dialog shows once per error state.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // StateFlow conflates, so states that are replaced before this collector runs are
            // never applied.
            activity.viewModel.uiState.collect { state ->
                when (state.filterFulltext) {
                    FulltextActive -> {
                        activity.binding.fulltextSearch.isChecked = true
                        activity.binding.fulltextSearch.isEnabled = true
                    }

                    FulltextInactive -> {
                        activity.binding.fulltextSearch.isChecked = false
                        activity.binding.fulltextSearch.isEnabled = true
                    }

                    // During a download, or when full-text cannot be used, the chip is unchecked
                    // and disabled so the user cannot toggle it.
                    FulltextDownloadStart -> {
                        activity.binding.fulltextSearch.isChecked = false
                        activity.binding.fulltextSearch.isEnabled = false
                    }

                    FulltextUnavailable -> {
                        activity.binding.fulltextSearch.isChecked = false
                        activity.binding.fulltextSearch.isEnabled = false
                    }

                    is FulltextDeselected -> {
                        activity.binding.fulltextSearch.isChecked = false
                        activity.binding.fulltextSearch.isEnabled = true
                    }

                    FulltextOnlyDeselected -> {
                        activity.binding.fulltextSearch.isChecked = true
                        activity.binding.fulltextSearch.isEnabled = true
                    }

                    else -> {}
                }

                // Only Selected hides the indicator; Reselect and Deselected both show it.
                when (state.filterName) {
                    FilterNameReselect -> activity.binding.searchView.loadingIndicator.isVisible = true
                    FilterNameDeselected -> activity.binding.searchView.loadingIndicator.isVisible =
                        true

                    FilterNameSelected -> activity.binding.searchView.loadingIndicator.isVisible = false
                }
                when (state.filterFulltext) {
                    is DownloadFeatureError -> if (shownError != state.filterFulltext) {
                        // Set before the dialog is built, so a re-delivered equal state finds it
                        // already recorded.
                        shownError = state.filterFulltext
                        // The OK button only dismisses the dialog. It does not change uiState, so
                        // the error stays current until another state replaces it.
                        MaterialAlertDialogBuilder(activity)
                            .setMessage((state.filterFulltext as DownloadFeatureError).msg)
                            .setNegativeButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                            .show()
                    }

                    else -> shownError = null
                }
            }
        }
    }
}
