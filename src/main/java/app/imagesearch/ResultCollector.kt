package app.imagesearch

import android.net.Uri
import com.sylerel.medical.app.application.MyApplication
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import data.FailedStatus
import data.PhotoRecognition
import data.ProcessingStatus
import data.RecognizedStatus
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import app.util.Logger
import search.SearchEvent
import search.SearchFailure
import search.SearchProgress
import search.SearchStarted
import search.SearchSuccess
import searchui.ImageSearchError
import searchui.ImageSearchLoading
import searchui.ImageSearchResults
import app.imagesearch2.ImageSearchViewModel
import java.util.Objects

// kind 0 maps recognitions to screen states for a downstream collector,
// kind 1 applies search events to an ImageSearchViewModel.
class ResultCollector : FlowCollector<Any?> {
    val kind: Int
    val captor: Any
    val argument: Any

    constructor(c1: ImageSearchViewModel, d: Uri) {
        this.kind = 1
        this.captor = c1
        this.argument = d
    }

    constructor(c1: FlowCollector<Any?>, d: LoadedResult, l: Long) {
        this.kind = 0
        this.captor = c1
        this.argument = d
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        val captor = this.captor
        val argument = this.argument
        when (kind) {
            0 -> {
                // These casts are unchecked. An upstream value of another type fails here with
                // ClassCastException.
                val recognition = value as PhotoRecognition
                Logger.logLevel
                val loggable = Logger.isLoggable(3)
                val state = argument as LoadedResult
                if (loggable) {
                    Objects.toString(state)
                    Objects.toString(recognition)
                }
                val screenState: RecognitionScreenState
                // A load error takes priority over the row's own status. canRetry still comes from
                // the row.
                if (state is ErrorState) {
                    screenState = ErrorScreen(state.message, recognition.canRetry)
                } else {
                    val status = recognition.status
                    // No status yet. Without text the screen is empty. With text, it waits until
                    // the load state is Ready or Refreshed, then shows the row as recognized.
                    if (status == null) {
                        val text = recognition.text
                        screenState = if (text == null) {
                            EmptyScreen
                        } else if (state !is ReadyState && state !is RefreshedState) {
                            WaitingScreen(text)
                        } else {
                            RecognizedScreen(recognition)
                        }
                    } else if (status == RecognizedStatus) {
                        screenState = RecognizedScreen(recognition)
                    } else if (status == FailedStatus) {
                        // A failed row with no errorMessage shows the generic unknown-error
                        // string.
                        var message = recognition.errorMessage
                        if (message == null) {
                            message = MyApplication.appContext.getString(R.string.search_by_image_v2_unknown_error)
                        }
                        screenState = ErrorScreen(message, recognition.canRetry)
                    } else {
                        // Any status other than the four handled ones throws rather than rendering
                        // a screen.
                        if (status != ProcessingStatus) {
                            throw NoWhenBranchMatchedException()
                        }
                        screenState = ProcessingScreen(recognition)
                    }
                }
                (captor as FlowCollector<Any?>).emit(screenState)
            }
            else -> {
                val event = value as SearchEvent
                val uri = argument as Uri
                val viewModel = captor as ImageSearchViewModel
                when (event) {
                    is SearchStarted -> viewModel.uiState.update { ImageSearchLoading(uri) }
                    is SearchProgress -> viewModel.uiState.update { ImageSearchLoading(uri) }
                    is SearchSuccess -> viewModel.uiState.update {
                        // An empty result list is shown as an error carrying the "nothing was
                        // found" message, never as an empty results screen.
                        if (!event.results.isEmpty()) {
                            ImageSearchResults(uri, event.results)
                        } else {
                            val string = MyApplication.appContext
                                .getString(R.string.search_by_image_error_dialog_nothing_was_found)
                            ImageSearchError(uri, string)
                        }
                    }
                    else -> {
                        // Only SearchFailure may reach this branch. Any other event type throws.
                        if (event !is SearchFailure) {
                            throw NoWhenBranchMatchedException()
                        }
                        viewModel.uiState.update { ImageSearchError(uri, event.message) }
                    }
                }
            }
        }
    }
}
