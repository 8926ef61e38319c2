/*
 * Deletes a stored question through the DAO's delete adapter, then every citation with the same
 * question id through a pooled SQL statement.
 */
package app.qa

import androidx.room.withTransaction

class DeleteQuestionLambda(
    private val repository: QaWithCitationsRepository,
    private val qaWithCitation: QaWithCitation
) {
    /**
     * Deletes the question and its citations inside one Room transaction.
     */
    suspend operator fun invoke() {
        val dao = repository.dao
        // withTransaction rolls both deletes back if either one throws.
        dao.db.withTransaction {
            dao.questionDeleteAdapter.handle(qaWithCitation.question)
            val statement = dao.citationsDeleteStatement.acquire()
            statement.bindLong(1, qaWithCitation.question.id.toLong())
            try {
                statement.executeUpdateDelete()
            } finally {
                // Releasing in finally returns the statement to its pool even when the delete
                // throws.
                dao.citationsDeleteStatement.release(statement)
            }
        }
    }
}
