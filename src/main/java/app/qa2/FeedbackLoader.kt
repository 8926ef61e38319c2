/*
 * Watches the feedback row for one question through Room and turns each result into UI state for
 * the view model. load binds questionId to the single query placeholder and builds a flow that
 * re-runs whenever the feedbacks table changes. It emits QAInitialState first, then FeedbackLoaded
 * per row, and passes errors to FlowErrorMapper.
 */
package app.qa2

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import app.qa.Feedback
import app.qa.FlowErrorMapper
import app.qa.QAInitialState
import app.qa.QueryCallable
import app.qa.FeedbackLoaded
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

class FeedbackLoader(private val viewModel: QAViewModel, private val questionId: Int) {
    suspend fun load() {
        val qaRepo = viewModel.repository
        val query = "SELECT * FROM feedbacks WHERE feedback_id = ?"
        val sql = RoomSQLiteQuery.acquire(query, 1)
        sql.bindLong(1, questionId.toLong())
        val tableNames = arrayOf("feedbacks")
        val callable = QueryCallable(qaRepo.qaDao, sql, 2)
        val flow = CoroutinesRoom.createFlow(qaRepo.qaDao.database, false, tableNames, callable)
        // flowOn is placed before onStart and catch, so only the query and mapping run on IO; the
        // initial state, error handling and collector run in the caller's context, and load
        // suspends while observation lasts.
        flow.map<Any?, Any> { FeedbackLoaded(it as Feedback?) }.flowOn(Dispatchers.IO)
            .onStart { emit(QAInitialState) }
            .catch { FlowErrorMapper(1).handleError(this, it) }
            .collect(QaStateCollector(viewModel, 0))
    }
}
