package app.language

import app.qa2.ErrorResult
import app.qa2.QAListViewModel
import com.sylerel.medical.app.data.models.Detail

/**
 * Лямбды, которые [QAListViewModel] передаёт в `combine` и `catch`
 * при загрузке записи вместе со списком связанных записей.
 */
object CombineStatesLambda {
    /** Объединяет запись и список связанных записей в пару. */
    fun invoke(qa: Detail?, list: List<*>?): Pair<Detail?, List<*>?> {
        // Either part may be null; both are kept as given.
        return qa to list
    }

    /** Публикует ошибку с её сообщением или "Unknown error", если сообщения нет. */
    fun invokeSuspend(viewModel: QAListViewModel, ex: Throwable) {
        // Replaces whatever mutableState held, so a record loaded earlier gives way to the error.
        viewModel.mutableState.value = ErrorResult(ex.message ?: "Unknown error")
    }
}
