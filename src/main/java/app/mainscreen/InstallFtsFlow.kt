/*
 * Maps the progress of RepoItems.installOrUpgradeFts onto the view model's filterFulltext. In
 * progress sets FulltextDownloadStart, which disables the chip. A failure becomes a
 * DownloadFeatureError with a localized server-transfer message, and completion sets Active or
 * Unavailable. run suspends until the flow ends.
 */
package app.mainscreen

import android.util.Log
import app.util.Logger
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.databases.RepoItems
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import kotlinx.coroutines.flow.update

class InstallFtsFlow(
    private val viewModel: MainScreenViewModel
) {
    suspend fun run() {
        // debug-level log check
        Logger.isLoggable(Log.DEBUG)
        RepoItems.installOrUpgradeFts().collect { res ->
            when (res) {
                is DownloadFeatureInProgress -> {
                    viewModel.state.update { it.copy(filterFulltext = FulltextDownloadStart) }
                }

                is DownloadFeatureFailed -> {
                    val msg = MyApplication.appContext().getString(
                        com.soft24hours.medical.app.common.base.R.string.error_server_transfer
                    )
                    // showMessage stores the text as a DownloadFeatureError state, which the
                    // screen shows as a dialog.
                    viewModel.showMessage(msg)
                }

                is DownloadFeatureCompleted -> {
                    viewModel.state.update {
                        // Usable if full-text is switched on or free uses remain. For example,
                        // switched off with a count of 0 gives FulltextUnavailable.
                        val ok = PreferencesHelper.isFulltextSearchActive() ||
                                PreferencesHelper.getCountFulltextSearch() > 0
                        it.copy(filterFulltext = if (ok) FulltextActive else FulltextUnavailable)
                    }
                }
            }
        }
    }
}
