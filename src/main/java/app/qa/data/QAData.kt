package app.qa.data

import app.qa.Citation2
import app.qa.Question

/**
 * One loaded question with its citations, as carried by SuccessState.
 */
data class QAData(
    val question: Question,
    val citations: List<Citation2>,
    val isExample: Boolean
)
