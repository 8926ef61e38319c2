package app.qa2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.qa.QaWithCitationsRepository

class QADetailViewModelFactory(private val repository: QaWithCitationsRepository) :
    ViewModelProvider.Factory {
    /**
     * isAssignableFrom admits QADetailViewModel or its supertypes, which makes the cast sound; any
     * other class throws.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(QADetailViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return QADetailViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
