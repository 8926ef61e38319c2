/*
 * Routes values from the QA flows into QaViewModel's state holders, and kind selects the route.
 * With kind 0, UI states are copied into the feedback state. With kind 1, results are reduced to
 * errors only. Any other kind drives the main screen state: it starts polling, shows answers and,
 * when a session exists, loads stored feedback.
 */
package app.qa2

import androidx.lifecycle.viewModelScope
import app.qa.ErrorResult
import app.qa.FeedbackError
import app.qa.ErrorState
import app.qa.LoadingSignal
import app.qa.ProcessingState
import app.qa.ProgressResult
import app.qa.QAResult
import app.qa.QAUiState
import app.qa.ResultsLoadedState
import app.qa.SuccessResult
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class QaStateCollector(private val viewModel: QaViewModel, private val kind: Int) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Each cast throws ClassCastException if the flow's value type does not match the chosen
        // kind.
        when (kind) {
            0 -> {
                viewModel.mutableFeedbackState.value = value as QAUiState
            }
            1 -> {
                // Only errors reach feedbackState. Progress and success results are dropped.
                when (val result = value as QAResult) {
                    is ErrorResult -> viewModel.mutableFeedbackState.value = FeedbackError(result.message)
                    is ProgressResult -> {}
                    is SuccessResult -> {}
                }
            }
            else -> handleEvent(value as QAUiState)
        }
    }

    private suspend fun handleEvent(event: QAUiState) {
        when (event) {
            is ErrorState -> {
                viewModel.mutableState.value = ErrorWithReward(event.message, false)
            }
            is LoadingSignal -> {
                viewModel.mutableState.value = QALoadingState
            }
            is ProcessingState -> {
                // Polling for the task starts before the screen is switched to the loading state.
                viewModel.pollTask(event.taskId)
                viewModel.mutableState.value = QALoadingState
            }
            is ResultsLoadedState -> {
                // showAnswer is called before the AnswerResult state is published.
                viewModel.showAnswer(event.answer, event.citations)
                viewModel.mutableState.value = AnswerResult(event.answer, event.citations)
                // The stored feedback of the question is loaded only when a session exists.
                viewModel.session?.also {
                    // Launching in viewModelScope keeps emit from waiting on the feedback load.
                    // The load is cancelled when the ViewModel is cleared.
                    viewModel.viewModelScope.launch { FeedbackLoader(viewModel, it.question.id).load() }
                }
            }
            else -> Unit
        }
    }
}
