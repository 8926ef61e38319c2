package app.qa2

import app.qa.QaWithCitation
import app.qa.SaveQaLambda
import kotlinx.coroutines.withContext

class SaveSessionLambda(val viewModel: QAListViewModel, val conversation: QaWithCitation) {
    suspend operator fun invoke() {
        viewModel.repository.let {
            // SaveQaLambda runs on the repository's IO dispatcher, so callers may be on the main
            // thread.
            withContext(it.ioDispatcher) { SaveQaLambda(it, conversation)() }
        }
    }
}
