package app.qa

/** A question together with its citations. */
data class QaWithCitation(
    val question: Question,
    val citations: List<CitationEntity>
) {
    /**
     * Printed as QAWithCitation, with upper-case QA in the name.
     */
    override fun toString(): String = "QAWithCitation(question=$question, citations=$citations)"
}
