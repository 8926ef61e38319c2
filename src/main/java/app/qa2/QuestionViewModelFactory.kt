/*
 * Builds QuestionViewModel with the given repository for a ViewModelProvider; a requested class
 * that is neither QuestionViewModel nor one of its supertypes throws IllegalArgumentException.
 */
package app.qa2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.qa.QaWithCitationsRepository

class QuestionViewModelFactory(  private val  repository: QaWithCitationsRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(QuestionViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return QuestionViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
