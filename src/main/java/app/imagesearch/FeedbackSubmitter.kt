/*
 * Submits thumbs-up or thumbs-down feedback for the view model's current recognition and mirrors
 * its progress into submitState. The state is set to loading first. The repository's sendFeedback
 * flow then runs on its dispatcher, FlowErrorMapper maps any failure, and each resulting value is
 * written back to submitState.
 */
package app.imagesearch

import androidx.lifecycle.viewModelScope
import app.auth.FeedbackState
import app.qa.FlowErrorMapper
import com.sylerel.medical.app.ui.features.common.network.FeedbackRequest
import recognition.Interactor
import app.auth.FeedbackCategory
import feedback.FeedbackLoading
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import app.util.Logger

class FeedbackSubmitter(
    private val viewModel: RecognitionViewModel,
    private val thumbsUp: Boolean,
    private val reportReason: FeedbackCategory?,
    private val otherReasonDetails: String?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Logger.level
        Logger.isLoggable(3)
        viewModel.submitState.update { FeedbackLoading }
        val recognitionId = viewModel.id.value
        // The task id is filled in from the stored row when the request is sent.
        val request = FeedbackRequest("", thumbsUp, reportReason, otherReasonDetails)
        val repository = viewModel.repository as Interactor
        val flow = repository.sendFeedback(recognitionId, request)
            .flowOn(repository.dispatcher)
            .catch { FlowErrorMapper(3).handleError(this, it) }
            .stateIn(viewModel.viewModelScope, SharingStarted.WhileSubscribed(5000L), FeedbackLoading)
        // Collecting a StateFlow never completes, so invoke stays suspended until its coroutine is
        // cancelled.
        flow.collect { viewModel.submitState.value = it as FeedbackState }
    }
}
