/*
 * Receives flow values and pushes them onto the main screen. In mode 0, each MainScreenUiState
 * sets the name chip, the fulltext chip, the filter bar and two optional buttons. Each
 * filterFulltext state sets the fulltext chip's checkable and checked flags, text, icon and click
 * handler. Some states instead call back into the view model (updateStatus, toggleSearchMode) or
 * write a new filterFulltext into uiState. Loader restarts coming from chip states are
 * deduplicated through viewModel.lastLoaderRequest, a field this class shares with the view model.
 */
package app.mainscreen

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import app.ads.rewarded.RewardedAdDialog
import app.config.RemoteConfig
import app.features.FeatureManager
import app.premium.LanguageIds
import app.ui.setOnDebounceClickListener
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

// Mode 0 binds the screen state to the filter chips,
// any other mode restarts the search loader for an emitted query.
internal class FulltextChipBinder(
    private val activity: MainScreenActivity,
    private val mode: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The value must be a String in this mode, or the cast throws ClassCastException. Unlike
        // the chip branches below, this restart is unconditional and neither checks nor records
        // lastLoaderRequest.
        if (mode != 0) {
            val query = value as String
            val bundle: Bundle = activity.viewModel.buildFilterBundle(query)
            activity.supportLoaderManager.restartLoader(0, bundle, activity)
            return
        }

        // In mode 0 the value must be a MainScreenUiState, or the cast throws ClassCastException.
        val state = value as MainScreenUiState

        when (val filterNameState = state.filterName) {
            is FilterNameSelected -> activity.filterName.setChecked(
                true
            )
            is FilterNameDeselected -> activity.filterName.setChecked(
                false
            )
            is FilterNameReselect -> {
                // On a reselect the name chip's checked state is left as it is, and the view model
                // is asked to update its status instead.
                activity.viewModel.updateStatus()
            }
        }

        // The count is appended to the chip text only when fulltext search is not active in
        // PreferencesHelper and the count is above zero. For example, a count of 3 yields the chip
        // text followed by " - 3"; a count of 0 leaves the plain text.
        val fullTextActiveCount = state.fullTextActiveCountFromInstall
        when (val fullTextState = state.filterFulltext) {
            is FulltextActive -> {
                activity.filterFulltext.setCheckable(true)
                activity.filterFulltext.setChecked(true)
                val chipText: CharSequence =
                    activity.getString(R.string.fulltext_search_chip_by_fulltext)
                activity.filterFulltext.setText(
                    if (!PreferencesHelper.isFulltextSearchActive() && fullTextActiveCount > 0) {
                        chipText.toString() + " - " + fullTextActiveCount
                    } else {
                        chipText
                    }
                )

                activity.filterFulltext.setChipIconVisible(false)
                activity.filterFulltext.setChipIcon(null)
                // Each state installs its own handler mode: 0 here, 1 when inactive, 2 in the
                // initial state. Mode 3 goes to the rewarded dialog.
                activity.filterFulltext.setOnDebounceClickListener(
                    ClickOrScrollHandler(activity, 0)
                )

                // The bundle keys are read back with defaults. A missing "filter" gives a null
                // searchFilter, and missing flags read as false.
                val bundle: Bundle = activity.viewModel.buildFilterBundle(activity.searchQuery)

                val loaderRequest = LoaderRequest(
                    bundle.getString(
                        "filter",
                        null
                    ),
                    bundle.getBoolean(
                        "search_by_name",
                        false
                    ),
                    bundle.getBoolean(
                        "search_by_fulltext",
                        false
                    ),
                    activity.selectedMenuItemId
                )

                // The loader restarts only when the request differs from the last one and the
                // filter is non-empty. An empty or null query with the chip active therefore
                // neither reloads nor replaces the stored request. Storing the request before
                // restarting means a repeated emission of the same state does not reload again.
                if (activity.viewModel.lastLoaderRequest != loaderRequest && loaderRequest.searchFilter != null && loaderRequest.searchFilter.length > 0) {
                    activity.viewModel.lastLoaderRequest = loaderRequest
                    activity.supportLoaderManager.restartLoader(
                        0,
                        bundle,
                        activity
                    )
                }
            }

            is FulltextDeselected -> {
                // Deselecting changes nothing on the chip here; the view model's toggleSearchMode
                // decides what follows.
                activity.viewModel.toggleSearchMode()
            }

            is FulltextOnlyDeselected, FulltextInactive -> {
                activity.filterFulltext.setCheckable(true)
                activity.filterFulltext.setChecked(false)
                activity.filterFulltext.setChipIconVisible(false)
                activity.filterFulltext.setChipIcon(null)
                val fullTextHint = activity.getString(R.string.fulltext_search_chip_by_fulltext)
                activity.filterFulltext.setText(
                    if (!PreferencesHelper.isFulltextSearchActive() && fullTextActiveCount > 0) {
                        fullTextHint + " - " + fullTextActiveCount
                    } else fullTextHint
                )

                activity.filterFulltext.setOnDebounceClickListener(
                    ClickOrScrollHandler(activity, 1)
                )

                val bundle: Bundle = activity.viewModel.buildFilterBundle(activity.searchQuery)

                val loaderRequest = LoaderRequest(
                    bundle.getString(
                        "filter",
                        null
                    ),
                    bundle.getBoolean(
                        "search_by_name",
                        false
                    ),
                    bundle.getBoolean(
                        "search_by_fulltext",
                        false
                    ),
                    activity.selectedMenuItemId
                )
                // Unlike the active branch, there is no non-empty check here. Switching the chip
                // off reloads even when the query is null or empty, as long as the request
                // changed.
                if (activity.viewModel.lastLoaderRequest != loaderRequest) {
                    activity.viewModel.lastLoaderRequest = loaderRequest
                    activity.supportLoaderManager.restartLoader(
                        0,
                        bundle,
                        activity
                    )
                }
            }

            is FulltextUnavailable -> {

                // The chip is unchecked first in both sub-cases.
                activity.filterFulltext.setChecked(false)

                // If the session already has fulltext search turned on, only the search mode is
                // toggled and no dialog appears.
                if (PreferencesHelper.isFulltextSearchActive()) {
                    activity.viewModel.toggleSearchMode()
                } else {
                    activity.filterFulltext.setCheckable(false)
                    activity.filterFulltext.setOnClickListener(
                        ActionClickListener(activity, 3)
                    )
                    // The dialog opens on every FulltextUnavailable emission while the preference
                    // is off. Two of its lambdas turn fulltext search on for the session through
                    // PreferencesHelper and set uiState's filterFulltext to FulltextActive. That
                    // new state then takes the active branch above.
                    RewardedAdDialog.showRewardedDialog(
                        activity,
                        AdsManager.Companion.Place.FulltextSearch,
                        R.string.fulltext_search_alert_start_rewarded_for_fulltext_search_msg,
                        R.string.alert_start_rewarded_for_export_import_title,
                        ClickOrScrollHandler(activity, 3),
                        ResetFiltersAction(activity, 0),
                        { PreferencesHelper.turnOnFulltextSearchForSession() },
                        { activity.viewModel.uiState.update { it.copy(filterFulltext = FulltextActive) } },
                        ResetFiltersAction(activity, 1)
                    )
                }
            }

            is DefaultFilter -> {
            }

            is FulltextInitial -> {
                // In the initial state the chip cannot be checked and shows no icon; only its
                // click handler is set.
                activity.filterFulltext.setCheckable(false)
                activity.filterFulltext.setChipIcon(null)
                activity.filterFulltext.setChipIconVisible(false)
                activity.filterFulltext.setOnDebounceClickListener(
                    ClickOrScrollHandler(activity, 2)
                )
            }

            is FulltextDownloadStart -> {
                // The download start is reported to the tracker each time this state arrives.
                TrackerUtils.fulltextChipStartDownload()

                activity.filterFulltext.setCheckable(false)
                // The activity's single circularProgressDrawable is styled and attached as the
                // chip icon only here. DownloadProgress and InstallingProgress later change only
                // its rotation and the chip text, not the icon.
                activity.circularProgressDrawable.setStyle(CircularProgressDrawable.DEFAULT)
                activity.circularProgressDrawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP)
                activity.circularProgressDrawable.strokeWidth = 5f
                activity.circularProgressDrawable.centerRadius = 30f
                activity.filterFulltext.setChipIcon(activity.circularProgressDrawable)
                activity.filterFulltext.setChipIconVisible(true)
                activity.filterFulltext.setText(
                    activity.getString(R.string.fulltext_search_chip_by_fulltext_index_loading)
                )
                // The guard avoids calling start again on a drawable that is already animating.
                if (!activity.circularProgressDrawable.isRunning()) {
                    activity.circularProgressDrawable.start()
                }
            }

            is FulltextConfirmationRequired -> {
                // Any exception raised while starting the confirmation dialog is turned into a
                // user message through LanguageIds.errorText, rather than escaping the collector.
                try {
                    val appContainer = MyApplication.getHelper()
                    val featureManager = MyApplication.instance.getFeatureManager()

                    featureManager.confirmationDialog.startConfirmationDialogForResult(
                        fullTextState.state,
                        activity,
                        activity.downloadRequestCode
                    )
                } catch (e: Exception) {
                    activity.viewModel.showMessage(LanguageIds.errorText(e))
                }
            }

            is FulltextInstallPending -> {
                // Removing the click listener leaves the chip's checked state, icon and checkable
                // flag as earlier states set them.
                activity.filterFulltext.setOnClickListener(null)
                activity.filterFulltext.setText(
                    activity.getString(R.string.fulltext_search_chip_by_fulltext_awaiting_upload)
                )
            }

            is DownloadProgress -> {
                // The progress arrives as a fraction. For example, a DownloadingState of 45
                // percent reaches here as 0.45F.
                activity.circularProgressDrawable.setProgressRotation(fullTextState.progress)

                activity.filterFulltext.setText(
                    activity.getString(R.string.fulltext_search_chip_by_fulltext_index_loading)
                )
            }

            is InstallingProgress -> {
                // Install progress reuses the same drawable and only swaps the chip text.
                activity.circularProgressDrawable.setProgressRotation(fullTextState.progress)

                activity.filterFulltext.setText(
                    activity.getString(R.string.fulltext_search_chip_by_fulltext_installing_index)
                )
            }

            is DownloadFeatureError -> {
                // The error message is sent to the tracker before the chip switches to the error
                // icon and text.
                TrackerUtils.fulltextChipErrorInDownload(fullTextState.message)

                activity.filterFulltext.setChipIcon(
                    AppCompatResources.getDrawable(
                        activity,
                        R.drawable.error_in_circle
                    )
                )

                activity.filterFulltext.setChipIconVisible(true)
                val fullTextHint: CharSequence =
                    activity.getString(R.string.fulltext_search_chip_by_fulltext_error_uploading_index)
                activity.filterFulltext.setText(fullTextHint)
                // The listener receives the error state itself, so the handler can use its
                // message.
                activity.filterFulltext.setOnClickListener(
                    MultiActionClickListener(activity, fullTextState, 0)
                )
            }

            is DownloadCompletedState -> {
                // A completed copy is tracked, then toggleSearchMode runs; the chip itself is not
                // changed in this branch.
                TrackerUtils.fulltextChipCompleteDownload()

                activity.viewModel.toggleSearchMode()
            }
        }

        // This and the button updates below run after every branch of the chip state, including
        // the empty DefaultFilter branch.
        activity.horizontalScrollViewFiltersBar.setVisibility(
            if (state.isHiddenFilter) View.GONE else View.VISIBLE
        )

        // The settings are fetched on every emission, so a changed remote value applies at the
        // next state update.
        val remoteConfig: RemoteConfig = MyApplication.instance.getSettings()
        // The QA button shows only on API 23 or later, while the filter bar is hidden and the
        // remote citation parameter is non-empty. On API 22 it is always GONE. The safe call skips
        // the update when the activity has no such button.
        activity.qaButton?.setVisibility(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && state.isHiddenFilter && remoteConfig.qaCitationsParams.stringValue()
                    .length > 0
            ) View.VISIBLE else View.GONE
        )
        // The image-search button additionally needs showButtonSearchByImage to be true and a
        // non-empty URL. Otherwise it follows the same API and hidden-filter conditions as the QA
        // button.
        activity.searchByImageButton?.setVisibility(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && state.isHiddenFilter && remoteConfig.showButtonSearchByImage && remoteConfig.searchByImageParams.url
                    .length > 0
            ) View.VISIBLE else View.GONE
        )
    }
}
