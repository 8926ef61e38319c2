/*
 * Each state is an object, compared by identity.
 */
package app.qa2

/**
 * State of the add-question screen.
 */
sealed class QAOutcome

object QAInitState : QAOutcome()

object QAAdsState : QAOutcome()

object QALoadingState : QAOutcome()
