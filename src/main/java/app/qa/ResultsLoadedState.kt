package app.qa

import com.sylerel.medical.app.data.models.Title

import java.util.ArrayList

/**
 * Answer arrived together with its citations
 */
data class ResultsLoadedState(
    val answer: String,
    val citations: List<Title>
) : QAUiState() {
    /**
     * Each title prints through Title's own toString.
     */
    override fun toString(): String = "ResultsLoaded(answer=$answer, citations=$citations)"
}
