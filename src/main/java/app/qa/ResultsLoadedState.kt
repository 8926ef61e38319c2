package app.qa

import java.util.ArrayList

/**
 * Answer arrived together with its citations
 */
data class ResultsLoadedState(
    val answer: String,
    val citations: ArrayList<Citation2>
) : QAUiState() {
    /**
     * Each citation prints through Citation2's own toString.
     */
    override fun toString(): String = "ResultsLoaded(answer=$answer, citations=$citations)"
}
