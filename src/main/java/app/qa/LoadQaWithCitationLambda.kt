package app.qa

import androidx.room.withTransaction

class LoadQaWithCitationLambda(
    private val repository: QaWithCitationsRepository,
    private val qaWithCitation: QaWithCitation
) {
    suspend operator fun invoke(): QaWithCitation {
        val dao = repository.dao
        // Variant 0 of the transaction block returns the row id of the stored question.
        val id = (dao.db.withTransaction(QaTransaction(dao, qaWithCitation, 0)) as Number).toLong().toInt()
        val question = qaWithCitation.question.copy(id = id)
        // Citations take the new id as questionId so they point at the stored question.
        val citations = qaWithCitation.citations.map { it.copy(questionId = id) }
        return QaWithCitation(question, citations)
    }
}
