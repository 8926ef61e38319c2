/*
 * Loads the stored recognition for the view model's current id into viewModel.state. Id -1 goes
 * straight to an ErrorState with the internal-error text naming that id, and the repository is
 * never called. Otherwise dalriDexFlow runs on the repository dispatcher, FlowErrorMapper handles
 * failures, and each emission replaces the state.
 */
package app.imagesearch

import com.sylerel.medical.app.application.MyApplication
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import app.qa.FlowErrorMapper
import recognition.Interactor
import recognition.dalriDexFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.update

class RecognitionLoader(
    private val viewModel: RecognitionViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (viewModel.id.value == -1L) {
            viewModel.state.update {
                ErrorState(MyApplication.getString(R.string.search_by_image_v2_internal_error, "recognitionId = -1"))
            }
        } else {
            // The id is read once here, so a later change to viewModel.id does not redirect a load
            // already running.
            val recognitionId = viewModel.id.value
            val repository = viewModel.repository as Interactor
            val flow = dalriDexFlow(repository, recognitionId)
                .flowOn(repository.dispatcher)
                .catch { FlowErrorMapper(2).handleError(this, it) }
            flow.collect { viewModel.state.value = it as LoadedResult }
        }
    }
}
