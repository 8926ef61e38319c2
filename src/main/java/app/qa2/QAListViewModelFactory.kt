/*
 * ViewModelProvider factory that builds a new QAListViewModel around its repository on each create
 * call.
 */
package app.qa2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.qa.QaWithCitationsRepository

class QAListViewModelFactory(private val repository: QaWithCitationsRepository) :
    ViewModelProvider.Factory {
    /**
     * isAssignableFrom admits QAListViewModel or its supertypes, which makes the cast sound; any
     * other class throws.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // E.g. asking for ViewModel::class.java passes this check, since QAListViewModel is a
        // ViewModel.
        if (modelClass.isAssignableFrom(QAListViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return QAListViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
