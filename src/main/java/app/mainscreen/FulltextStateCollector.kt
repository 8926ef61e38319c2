/*
 * Turns emitted values into the fulltext chip state, writing only the filterFulltext field of
 * viewModel.uiState through uiState.update. In mode 0 each InstallState maps to one chip state or
 * to none. InstalledState also launches InstallFtsFlow in the view model's scope. In the other
 * mode, DataEvent progress becomes an error, completion or installing-progress state.
 */
package app.mainscreen

import androidx.lifecycle.viewModelScope
import app.database.fts.DataEvent
import app.features.ConfirmationRequiredState
import app.features.DownloadRequiredState
import app.features.DownloadingState
import app.features.ErrorMessageState
import app.features.InstallState
import app.features.InitializingState
import app.features.InstallCompletedState
import app.features.InstallPendingState
import app.features.InstalledState
import app.features.LocaleChangedState
import app.util.Logger
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Mode 0 maps feature install states onto the fulltext chip state,
// any other mode maps index copy progress onto it.
internal class FulltextStateCollector(
    private val viewModel: MainScreenViewModel,
    private val mode: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Any mode other than 0 expects a DataEvent of the copy, so any other value type fails the cast
        // with ClassCastException.
        if (mode != 0) {
            val progress = value as DataEvent
            // A non-empty error wins over isCompleted, so a completed event that carries an error
            // still shows the error state.
            if (progress.error.length > 0) {
                Logger.isLoggable(3)
                viewModel.uiState.update {
                    it.copy(filterFulltext = DownloadFeatureError(progress.error))
                }
            } else if (progress.isCompleted) {
                Logger.isLoggable(3)
                viewModel.uiState.update {
                    it.copy(filterFulltext = DownloadCompletedState)
                }
            } else {
                Logger.isLoggable(3)
                viewModel.uiState.update {
                    // A total of zero or less yields 0F, which avoids dividing by zero. For
                    // example, 250 copied of 1000 gives 0.25F.
                    it.copy(
                        filterFulltext = InstallingProgress(
                            if (progress.total <= 0L) 0F else progress.copied.toFloat() / progress.total
                        )
                    )
                }
            }
            return
        }

        val state = value as InstallState
        if (Logger.isLoggable(3)) {
            state.toString()
        }
        // DownloadingState reports a percentage, which is scaled to a fraction; for example, 45
        // becomes 0.45F.
        val command = when (state) {

            is DownloadingState -> DownloadProgress((state.progress / 100.0).toFloat())
            is ErrorMessageState -> DownloadFeatureError(state.message)
            InitializingState -> FulltextInitial
            InstallCompletedState -> InstallingProgress(0F)
            // The launched coroutine is not awaited. This emit returns at once, and the chip shows
            // a full download bar meanwhile.
            InstalledState -> {
                viewModel.viewModelScope.launch {
                    InstallFtsFlow(viewModel).run()
                }

                DownloadProgress(1F)
            }

            // A null command, here and for LocaleChangedState, leaves the current chip state
            // unchanged.
            DownloadRequiredState -> null
            is ConfirmationRequiredState -> FulltextConfirmationRequired(state.session)
            LocaleChangedState -> null
            InstallPendingState -> FulltextInstallPending
        }

        command?.let {
            viewModel.uiState.update { current ->
                current.copy(filterFulltext = it)
            }
        }
    }
}
