/*
 * A QAOutcome holding an answer text and its cited titles, compared by value over both fields.
 */
package app.qa2

import com.sylerel.medical.app.data.models.Title

class AnswerResult(
    val answer: String,
    val citations: List<Title>
) : QAOutcome() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AnswerResult) return false
        if (answer != other.answer) return false
        if (citations != other.citations) return false
        return true
    }

    /**
     * Mixes the two field hashes with multiplier 31, so outcomes equal under equals share a hash.
     */
    override fun hashCode(): Int {
        var result = answer.hashCode()
        result = 31 * result + citations.hashCode()
        return result
    }

    /**
     * Prints as "Result" rather than the class name.
     */
    override fun toString(): String {
        return "Result(answer=$answer, citations=$citations)"
    }
}
