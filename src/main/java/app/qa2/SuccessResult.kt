package app.qa2

import app.qa2.QaResult

data class SuccessResult(val questionsWithAnswers: List<ServerQuestionResultWithAnswer>) : QaResult() {
    /**
     * Prints as "Success(...)" rather than the class name, so logs show the shorter label.
     */
    override fun toString(): String = "Success(questionsWithAnswers=$questionsWithAnswers)"
}
