package app.qa2

import app.qa.QaWithCitation

/** State of the stored question detail screen. */
sealed class QAState

object LoadingState : QAState()

/** State of the question list screen. */
sealed class QaResult

object InitialState : QaResult()

object Loading : QaResult()

typealias ServerQuestionResultWithAnswer = QaWithCitation

typealias ClickCallback = (QaWithCitation) -> Unit
