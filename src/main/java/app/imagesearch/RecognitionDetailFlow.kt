/*
 * Builds the observed stream of screen states for one recognition. For a real id it watches a Room
 * query on photo_recognition and reads each row's classifications and feedback on the repository
 * dispatcher. It then hands the built detail to ResultCollector, which combines it with the loaded
 * state.
 */
package app.imagesearch

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import app.dalridex.DaoQueryCallable
import app.dalridex.DalriDexEntity
import app.imagesearch.mapper.ImageSearchMapper
import recognition.Interactor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import app.util.Logger
import java.util.Objects

/**
 * Turns an (id, loaded state) pair into a flow of screen states. Id -1 means no recognition, so it
 * emits a single PhotoCaptureUIState and never queries the database.
 */
class RecognitionDetailFlow(
    private val viewModel: RecognitionViewModel,
) : suspend (FlowCollector<Any?>, Pair<Long, LoadedResult>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, pair: Pair<Long, LoadedResult>) {
        val (recognitionId, state) = pair
        Logger.level
        if (Logger.isLoggable(3)) {
            Objects.toString(state)
        }
        val flow: Flow<Any?>
        if (recognitionId == -1L) {
            flow = flowOf(PhotoCaptureUIState)
        } else {
            val repository = viewModel.repository as Interactor
            val dao = repository.dao
            // The left join keeps a recognition that has no feedback row. The query's single
            // placeholder is bound to the id just below.
            val query = RoomSQLiteQuery.acquire(
                "\n    SELECT photo_recognition.* FROM photo_recognition\n    LEFT JOIN user_feedback ON photo_recognition.id = user_feedback.photo_recognition_id\n    WHERE photo_recognition.id = ?\n",
                1,
            )
            query.bindLong(1, recognitionId)
            // Room re-runs the query whenever either table changes, so new feedback also re-emits
            // the detail.
            val tables = arrayOf("photo_recognition", "user_feedback")
            val callable = DaoQueryCallable(dao, query, 1)
            val recognitions = CoroutinesRoom.createFlow(dao.database, false, tables, callable)
            // A missing row comes through as null and is dropped, so nothing is emitted until the
            // recognition exists.
            val mapped = recognitions.mapNotNull { row ->
                (row as DalriDexEntity?)?.let {
                    ImageSearchMapper(0).buildSearchDetails(it, dao.classifications(it.id), dao.feedback(it.id))
                }
            }.flowOn(repository.dispatcher)
            flow = flow { mapped.collect(ResultCollector(this, state, recognitionId)) }
        }
        // Values keep flowing for as long as the Room flow stays open, which is until collection
        // is cancelled.
        collector.emitAll(flow)
    }
}
