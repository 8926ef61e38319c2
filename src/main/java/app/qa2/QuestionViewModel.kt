/*
 * Holds the repository and a state flow starting at LoadingState, exposed read-only through state
 * for observers.
 */
package app.qa2

import androidx.lifecycle.ViewModel
import app.qa.QaWithCitationsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class QuestionViewModel(val repository: QaWithCitationsRepository
) : ViewModel() {
    val mutableState = MutableStateFlow<QADetailState>(LoadingState)
    val state = mutableState.asStateFlow()
}
