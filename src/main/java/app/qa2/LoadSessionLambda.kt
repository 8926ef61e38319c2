package app.qa2

import app.imagesearch2.ViewStateCollector
import app.language.CombineStatesLambda
import app.qa.ObserveQuestionsLambda
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.withContext

class LoadSessionLambda(val viewModel: QADetailViewModel) {
    suspend operator fun invoke() {
        viewModel.repository.let {
            // Only obtaining the flow runs on the IO dispatcher. Collection stays in the caller's
            // context, and any flow error is handled by CombineStatesLambda.
            withContext(it.ioDispatcher) { ObserveQuestionsLambda(it)() }
                .catch { CombineStatesLambda(viewModel)() }
                .collect(ViewStateCollector(viewModel, 4))
        }
    }
}
