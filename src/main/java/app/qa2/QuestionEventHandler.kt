/*
 * Renders a QAOutcome on the fragment: each outcome type maps to one fragment call, showing the
 * user-free screen, progress, an error with its reward error, or the answer with its citations,
 * while the initial state changes nothing.
 */
package app.qa2

import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion
import app.util.Logger
import java.util.Objects

class QuestionEventHandler(
    private val  fragment: QAFragmentAddQuestion
) {
    suspend fun run(event: QAOutcome) {
        val loggable = Logger.isLoggable(3)
        // The binding is read only under this logging check, so a null binding throws here only
        // when debug logging is enabled.
        if (loggable) {
            // debug trace of the current motion state and the incoming event
            this.fragment.binding!!.motionContainer.getCurrentState()
            Objects.toString(event)
        }
        when (event) {
            is QAInitState -> {
                val loggable = Logger.isLoggable(3)
            }

            is QAAdsState -> {
                fragment.showEndUserFree()
            }

            is QALoadingState -> {
                fragment.showProgress()
            }

            is ErrorWithReward -> {
                fragment.showError(event.message, event.rewardError)
            }

            is AnswerResult -> {
                fragment.showSuccess(event.answer, event.citations)
            }
        }
    }
}
