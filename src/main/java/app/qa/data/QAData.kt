/*
 * Bundles a question with its citation entities and an example flag.
 */
package app.qa.data

import app.qa.CitationEntity
import app.qa.Question

data class QAData(
    val question: Question,
    val citations: List<CitationEntity>,
    val isExample: Boolean
)
