/*
 * Room row for one citation of a stored question; entityId and text are stored as given.
 */
package app.qa

import androidx.room.Entity

/**
 * Composite key: an id may repeat across questions, but not within one question.
 */
@Entity(
    tableName = "citations",
    primaryKeys = ["id", "questionId"]
)
data class CitationEntity(
    @JvmField val id: Int,
    @JvmField val questionId: Int,
    @JvmField val entityId: Int,
    @JvmField val text: String?
) {
    /**
     * Replaces the data-class form with one labelled Citation.
     */
    override fun toString(): String =
        "Citation(id=$id, questionId=$questionId, entityId=$entityId, text=$text)"
}
