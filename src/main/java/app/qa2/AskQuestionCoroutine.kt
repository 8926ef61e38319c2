/*
 * Builds a QARequest from the current session's question and the id of StaticData.lang, reads the
 * session's task id, and collects the repository's observeQaFirst flow into a QaStateCollector
 * built with mode 2. The task id may be null and is passed on as is. Failures become an
 * OnServerResponse with an ErrorMessage on the view model. Cancellation is the exception: it is
 * rethrown, so the caller's scope ends normally.
 */
package app.qa2

import androidx.lifecycle.viewModelScope
import app.qa.LoadingSignal
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.features.qa_service.network.QARequest
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import app.premium.LanguageIds
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn

// This class runs the QA search for the question of the current session,
// passing the session's task id along with the request.
class AskQuestionCoroutine(private val viewModel: QaViewModel) {
    /**
     * With WhileSubscribed(5_000), the shared upstream keeps running in viewModelScope for five
     * seconds after this collector is cancelled.
     */
    suspend operator fun invoke() {
        // Any exception thrown while building the request or collecting is turned into an error
        // event instead of propagating.
        try {
            // The request is built from the session's question.
            // Without a session there is no request and an error is shown.
            val request = viewModel.session?.question?.let { q ->
                QARequest(
                    question = q.question,
                    langId = LanguageIds.idFor(StaticData.lang)
                )
            }?.validateAndTruncateInfo()


            // The request is null when there is no session or no question.
            if (request == null) {
                // Uses the same OnServerResponse path as the catch block, with a fixed string
                // resource in place of an exception message.
                viewModel.onEvent(
                    OnServerResponse(
                        ErrorMessage(
                            MyApplication.helper.getString(
                                R.string.question_answer_internal_error_request_is_empty,
                            )
                        )
                    )
                )
                // Returning here skips the task-id read and the search.
                return
            }

            // The search uses the task id of the current session.
            val taskId = viewModel.session?.question?.taskId

            // stateIn emits LoadingSignal first, so the view model sees a loading state before the
            // repository replies. Collecting a StateFlow never completes, so this suspends until
            // the scope is cancelled.
            viewModel.repository.observeQaFirst(
                taskId = taskId,
                request = request
            )
                .stateIn(
                    scope = viewModel.viewModelScope,
                    started = SharingStarted.WhileSubscribed(5_000),
                    initialValue = LoadingSignal
                )
                .collect(QaStateCollector(viewModel, 2))


        } catch (e: Exception) {
            // Cancellation (the screen closed) goes on up and is no error.
            if (e is kotlinx.coroutines.CancellationException) throw e
            // If the exception has no message, the localized unknown-error text is shown instead.
            viewModel.onEvent(
                OnServerResponse(
                    ErrorMessage(
                        message = e.message
                            ?: MyApplication.helper.getString(
                                R.string.question_answer_unknown_error
                            )
                    )
                )
            )
        }
    }
}
