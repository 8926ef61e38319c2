package app.qa

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal
import app.qa.data.QAData

class LoadQuestionLambda(
    private val repository: QaWithCitationsRepository,
    private val questionId: Int
) {
    suspend operator fun invoke(): QAData {
        val dao = repository.dao
        val query = RoomSQLiteQuery.acquire("SELECT * FROM questions WHERE id = ?", 1)
        query.bindLong(1, questionId.toLong())
        // The signal lets the read be stopped when the coroutine is cancelled.
        val signal = createCancellationSignal()
        // Variant 0 of the query callable maps a single row.
        val qaWithCitation: QaWithCitation? = CoroutinesRoom.execute(dao.db, true, signal, QueryCallable(dao, query, 0)) as QaWithCitation?
        // No row with this id ends the load with an error the screen shows.
        qaWithCitation ?: throw IllegalStateException("question $questionId not found")
        return QAData(qaWithCitation.question, qaWithCitation.citations, false)
    }
}
