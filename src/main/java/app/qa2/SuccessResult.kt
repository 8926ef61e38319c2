/*
 * A QAListState variant holding a list of questions with answers; toString renders it as
 * Success(...).
 */
package app.qa2

import app.qa2.QAListState

data class SuccessResult(val questionsWithAnswers: List<ServerQuestionResultWithAnswer>) : QAListState() {
    override fun toString(): String = "Success(questionsWithAnswers=$questionsWithAnswers)"
}
