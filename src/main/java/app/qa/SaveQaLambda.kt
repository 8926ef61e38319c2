package app.qa

import androidx.room.withTransaction

class SaveQaLambda(
    private val repository: QaWithCitationsRepository,
    private val qaWithCitation: QaWithCitation
) {
    /**
     * Runs the save inside one Room transaction and returns nothing.
     */
    suspend operator fun invoke() {
        val dao = repository.dao
        // Variant 1 of the transaction block; its result is not used.
        dao.db.withTransaction(QaTransaction(dao, qaWithCitation, 1))
    }
}
