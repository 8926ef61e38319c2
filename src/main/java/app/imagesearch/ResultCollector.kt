package app.imagesearch

import com.sylerel.medical.app.application.MyApplication
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import app.imagesearch.model.ProcessingStatus
import kotlinx.coroutines.flow.FlowCollector
import app.util.Logger
import recognition.RecognitionDetail
import java.util.Objects

/**
 * Maps each stored recognition, together with the state of the current run, to a screen state
 * for the downstream collector.
 */
class ResultCollector(
    private val collector: FlowCollector<Any?>,
    private val state: LoadedResult,
    private val recognitionId: Long
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        val recognition = value as RecognitionDetail
        if (Logger.isLoggable(3)) {
            Objects.toString(state)
            Objects.toString(recognition)
        }
        val screenState: UiState
        // A load error takes priority over the row's own status. The retry offer still comes from
        // the row.
        if (state is ErrorState) {
            screenState = ErrorUiState(state.message, recognition.isUpdating)
        } else {
            val status = recognition.processingStatus
            // No status yet. Without an image the screen offers camera and gallery. With an image,
            // it waits until the run is ready, then shows the row as recognized.
            if (status == null) {
                val text = recognition.imageUrl
                screenState = if (text == null) {
                    PhotoCaptureUIState
                } else if (state !is ReadyState) {
                    ImageLoadedState(text)
                } else {
                    ResultState(recognition)
                }
            } else if (status == ProcessingStatus.RECOGNIZED) {
                screenState = ResultState(recognition)
            } else if (status == ProcessingStatus.FAILED) {
                // A failed row with no message shows the generic unknown-error string.
                val message = recognition.processingError
                    ?: MyApplication.appContext.getString(R.string.search_by_image_v2_unknown_error)
                screenState = ErrorUiState(message, recognition.isUpdating)
            } else {
                screenState = AnalyzeImageState(recognition)
            }
        }
        collector.emit(screenState)
    }
}
