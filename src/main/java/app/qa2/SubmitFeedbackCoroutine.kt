/*
 * Checks the current session's task id and question id, then builds a FeedbackRequest. It collects
 * the repository's submit-feedback flow into a QaStateCollector built with mode 1, starting from
 * ProgressResult. A failed check writes a FeedbackError into mutableFeedbackState and returns
 * without sending anything.
 */
package app.qa2

import androidx.lifecycle.viewModelScope
import app.auth.FeedbackCategory
import app.qa.FeedbackError
import app.qa.QAInitialState
import app.util.Logger
import app.qa.ProgressResult
import com.sylerel.medical.app.ui.features.common.network.FeedbackRequest
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

// This class sends feedback on the question of the current session.
// An empty task id or a missing question id puts a FeedbackError into feedbackState instead.
class SubmitFeedbackCoroutine(
    private val viewModel: QaViewModel,
    private val thumbsUp: Boolean,
    private val reportReason: FeedbackCategory?,
    private val otherReasonDetails: String?
) {
    // This function builds a feedback request from the current session and collects the repository's reply.
    suspend operator fun invoke() {
        // feedbackState is reset to QAInitialState before the checks, so an earlier result is cleared
        // even when validation fails below.
        Logger.log(3)
        viewModel.mutableFeedbackState.update { QAInitialState }

        // One session snapshot feeds both ids, so they cannot come from different sessions.
        val session = viewModel.session
        val taskId = session?.question?.taskId
        val questionId = session?.question?.id

        // isNullOrEmpty also covers a missing session or question, since the safe calls give null
        // then.
        if (taskId.isNullOrEmpty()) {
            viewModel.mutableFeedbackState.update { FeedbackError("task_id is empty") }
            // Returning here leaves the repository untouched when the task id is missing.
            return
        }

        // This is checked after the task id, so with both missing only the task_id error is
        // written.
        if (questionId == null) {
            viewModel.mutableFeedbackState.update { FeedbackError("questionId is null") }
            return
        }

        // reportReason and otherReasonDetails go through as given, null included.
        val request = FeedbackRequest(taskId, thumbsUp, reportReason, otherReasonDetails)
        // Collecting a StateFlow never completes, so this call suspends until the caller's
        // coroutine is cancelled.
        viewModel.repository.observeSubmitFeedback(
            request = request,
            questionId = questionId
        ).stateIn(
            scope = viewModel.viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = ProgressResult
        ).collect(QaStateCollector(viewModel, 1))
    }
}
