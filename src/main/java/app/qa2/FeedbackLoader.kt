package app.qa2

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import app.qa.FlowErrorMapper
import app.qa.QueryCallable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart

class FeedbackLoader(private val viewModel: QAViewModel, private val id: Int) {
    suspend fun load() {
        val qaRepo = viewModel.repository
        val query = "SELECT * FROM feedbacks WHERE feedback_id = ?"
        // Sized for exactly one bind argument, the feedback_id placeholder.
        val sql = RoomSQLiteQuery.acquire(query, 1)
        sql.bindLong(1, id.toLong())
        val tableNames = arrayOf("feedbacks")
        val callable = QueryCallable(qaRepo.qaDao, sql, 2)
        // The flow reruns the query whenever the feedbacks table changes.
        val flow = CoroutinesRoom.createFlow(qaRepo.qaDao.database, false, tableNames, callable)
        // flowOn moves only the upstream query to IO. onStart, catch and collect run in the
        // caller's context.
        DalriDexRepository(flow, 0).flowOn(Dispatchers.IO)
            .onStart(AbiLoader(2, null))
            .catch(FlowErrorMapper(3, null, 1))
            .collect(IoWorker(viewModel, 0))
    }
}
