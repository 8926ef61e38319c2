/*
 * Fetches one question's answer on the repository's IO dispatcher and writes the outcome into the
 * view model's mutable state flow, as a success state holding the result or an error state.
 */
package app.qa2

import app.core.AppContainer
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.withContext

class AnswerLoader(
    private val viewModel: QuestionViewModel,
    private val questionId: Int
) {
    suspend operator fun invoke() {
        val repo = viewModel.repository
        val flow = viewModel.mutableState
        try {
            val res = withContext(repo.ioDispatcher) { repo.loadAnswer(questionId) }
            flow.value = SuccessState(res)
        } catch (e: Exception) {
            // A null exception message falls back to a localized generic error string.
            flow.value = ErrorState(
                e.message ?: (AppContainer.getContext()
                    .getString(R.string.question_answer_unknown_error))
            )
        }
    }
}
