package app.util

import androidx.lifecycle.viewModelScope
import app.qa.QaWithCitation
import app.qa2.saveSessionLambda
import recognition.RecognitionResult
import app.recognition.list.recognitionIdCollector
import com.sylerel.medical.app.ui.features.qa_service.ui.QAListFragment
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.list_recognitions.ListFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * variant picks the action: 0 builds a log message, 1 saves a QA session, and any other value
 * collects a recognition id. first and second must hold the types that branch casts to.
 */
class ActionThunk(
    val first: Any?,
    val second: Any?,
    val variant: Int
) : () -> Any? {
    override fun invoke(): Any? {
        return when (variant) {
            0 -> {
                val exception = first as Throwable?
                val exceptionMessage = exception?.message ?: "unknown error"
                val message = "exception crashlyticsRecordException ${exceptionMessage}}, with message: ${second as String?}"
                message
            }
            // Returns Unit right away without waiting for the launched save.
            1 -> {
                val viewModel = (first as QAListFragment).qaViewModel.value
                val qaWithCitation = second as QaWithCitation
                @Suppress("UNCHECKED_CAST")
                val task = saveSessionLambda(viewModel, qaWithCitation, null) as suspend CoroutineScope.() -> Unit
                // The work is launched in the view model's scope, so it follows the view model's
                // lifetime rather than the fragment's.
                viewModel.viewModelScope.launch(block = task)
                Unit
            }
            else -> {
                val viewModel = (first as ListFragment).viewModel.value
                val recognitionId = (second as RecognitionResult).id
                @Suppress("UNCHECKED_CAST")
                val task = recognitionIdCollector(viewModel, recognitionId, null) as suspend CoroutineScope.() -> Unit
                viewModel.viewModelScope.launch(block = task)
                Unit
            }
        }
    }
}
