/*
 * Closed hierarchies let collectors match states exhaustively; the object states are singletons
 * compared by identity.
 */
package app.qa

/**
 * States of a question run and of the stored feedback of the shown answer.
 */
sealed class QAUiState

object LoadingSignal : QAUiState()

object QAInitialState : QAUiState()

data class FeedbackLoadError(val message: String) : QAUiState()

/**
 * States of a feedback submission.
 */
sealed class QAResult

object ProgressResult : QAResult()
