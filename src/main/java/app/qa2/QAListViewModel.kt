/*
 * Holds the question list state in a StateFlow and starts loading it from the repository as soon
 * as the view model is built.
 */
package app.qa2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.qa.QaWithCitationsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * State is exposed read-only and starts as InitialState until loading replaces it.
 */
class QAListViewModel(val repository: QaWithCitationsRepository) : ViewModel() {

    /**
     * Public so LoadQuestionListLambda can write Loading, SuccessResult or ErrorResult; the screen
     * reads uiState.
     */
    val mutableState = MutableStateFlow<QAListState>(InitialState)
    val uiState: StateFlow<QAListState> = mutableState.asStateFlow()

    init {
        // Loading starts once per ViewModel and is cancelled when viewModelScope is cleared.
        viewModelScope.launch {
            LoadQuestionListLambda(this@QAListViewModel).invoke()
        }
    }
}
