/*
 * Deletes one list entry by running DeleteQuestionLambda on the repository's IO dispatcher,
 * suspending until its transaction ends.
 */
package app.qa2

import app.qa.QaWithCitation
import app.qa.DeleteQuestionLambda
import kotlinx.coroutines.withContext

class DeleteListItemLambda(val viewModel: QAListViewModel, val qa: QaWithCitation) {
    suspend operator fun invoke() {
        viewModel.repository.let {
            // DeleteQuestionLambda runs on the repository's IO dispatcher, so callers may be on the main
            // thread.
            withContext(it.ioDispatcher) { DeleteQuestionLambda(it, qa)() }
        }
    }
}
