package app.qa

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import app.fragment.FragmentUtils

class LoadQuestionLambda(
    private val repository: QaWithCitationsRepository,
    private val questionId: Int
) {
    suspend operator fun invoke(): Any? {
        val dao = repository.dao
        val query = RoomSQLiteQuery.acquire("SELECT * FROM questions WHERE id = ?", 1)
        query.bindLong(1, questionId.toLong())
        // The signal lets the read be stopped when the coroutine is cancelled.
        val signal = DBUtil.createCancellationSignal()
        // Variant 0 of the query callable maps a single row.
        val qaWithCitation: QaWithCitation? = CoroutinesRoom.execute(dao.db, true, signal, QuestionsCallable(dao, query, 0))
        // qaWithCitation may be null when no row has this id; it is passed on unchanged.
        return FragmentUtils.loadDetails(qaWithCitation)
    }
}
