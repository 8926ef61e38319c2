/*
 * Turns the current session's question into a QARequest with the id of StaticData.lang, then
 * collects the repository's search-with-citations flow into a QaStateCollector built with mode 2.
 * Unlike AskQuestionCoroutine, it sends no task id. A missing session or question reaches the view
 * model as an OnServerResponse wrapping an ErrorMessage. Any exception thrown on the way reaches
 * it the same way.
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

// This class runs the QA search with citations for the question of the current session.
class AskExampleCoroutine(private val viewModel: QaViewModel) {
    /**
     * stateIn on viewModelScope emits LoadingSignal first. With WhileSubscribed(5_000), it keeps
     * the upstream running five seconds after the last collector leaves. Collecting the resulting
     * StateFlow does not complete, so this suspends until the calling coroutine is cancelled.
     */
    suspend operator fun invoke() {
        // Any exception thrown while building the request or collecting becomes an error event
        // instead of propagating.
        try {
            // This request builder prepares the Q&A search payload using the same
            // logic as the AskQuestionCoroutine.
            val request = viewModel.session?.question?.let { q ->
                QARequest(
                    question = q.question,
                    langId = LanguageIds.idFor(StaticData.lang)
                )
            }?.validateAndTruncateInfo()


            // If the request is empty, an immediate error is shown.
            if (request == null) {
                // There is no session or question, so there is nothing to search for.
                viewModel.onEvent(
                    OnServerResponse(
                        ErrorMessage(
                            MyApplication.helper.getString(
                                R.string.question_answer_internal_error_request_is_empty
                            )
                        )
                    )
                )
                // On this path the error event is the only output, and no flow is started.
                return
            }

            // This flow performs the Q&A search with citations for the request.

            viewModel.repository.observeQaWithCitations(request = request)
                .stateIn(
                    scope = viewModel.viewModelScope,
                    started = SharingStarted.WhileSubscribed(5_000),
                    initialValue = LoadingSignal
                )
                .collect(QaStateCollector(viewModel, 2))


        } catch (e: Exception) {
            // If the exception has no message, the localized unknown-error text is used.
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
