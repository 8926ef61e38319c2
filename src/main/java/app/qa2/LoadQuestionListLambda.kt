/*
 * Sets the list state to Loading and obtains the stored-questions flow on the IO dispatcher. It
 * then writes each emitted list as SuccessResult, or an upstream failure as ErrorResult built with
 * errorText.
 */
package app.qa2

import app.premium.LanguageIds
import app.qa.ObserveQuestionsLambda
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.withContext

class LoadQuestionListLambda(val viewModel: QAListViewModel) {
    suspend operator fun invoke() {
        viewModel.repository.let {
            // Only obtaining the flow runs on the IO dispatcher. Collection stays in the caller's
            // context, and any flow error is handled by CombineStatesLambda.
            viewModel.mutableState.value = Loading
            // After catch handles a failure the flow completes, so ErrorResult stays until the
            // lambda runs again.
            withContext(it.ioDispatcher) { ObserveQuestionsLambda(it)() }
                .catch { e -> viewModel.mutableState.value = ErrorResult(LanguageIds.errorText(e)) }
                .collect { list -> viewModel.mutableState.value = SuccessResult(list) }
        }
    }
}
