/*
 * Inserts a question with its citations in one Room transaction and returns copies that carry the
 * generated row id.
 */
package app.qa

import androidx.room.withTransaction

class SaveQuestionLambda(
    private val repository: QaWithCitationsRepository,
    private val qaWithCitation: QaWithCitation
) {
    suspend operator fun invoke(): QaWithCitation {
        val dao = repository.dao
        // The question and its citations are stored together; the new row id links them.
        val id = dao.db.withTransaction {
            val id = dao.questionInsertAdapter.insertAndReturnId(qaWithCitation.question).toInt()
            // Each citation is rewritten to the new id before insert, whatever questionId it held.
            dao.citationInsertAdapter.insert(qaWithCitation.citations.map { it.copy(questionId = id) })
            id
        }
        // The caller's objects stay unchanged; only the returned copies carry the id.
        val question = qaWithCitation.question.copy(id = id)
        // Citations take the new id as questionId so they point at the stored question.
        val citations = qaWithCitation.citations.map { it.copy(questionId = id) }
        return QaWithCitation(question, citations)
    }
}
