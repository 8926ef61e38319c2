/*
 * Sealed screen states with singleton loading objects, plus aliases naming QaWithCitation and the
 * row click callback type.
 */
package app.qa2

import app.qa.QaWithCitation

/** State of the stored question detail screen. */
sealed class QADetailState

object LoadingState : QADetailState()

/** State of the question list screen. */
sealed class QAListState

object InitialState : QAListState()

object Loading : QAListState()

typealias ServerQuestionResultWithAnswer = QaWithCitation

typealias ClickCallback = (QaWithCitation) -> Unit
