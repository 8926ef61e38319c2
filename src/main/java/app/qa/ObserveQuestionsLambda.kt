/*
 * Builds a Room flow of questions with their citations in the current language, newest first, by
 * turning the static language setting into a language id and binding it into the query.
 */
package app.qa

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import app.premium.LanguageIds
import com.sylerel.medical.app.data.models.StaticData
import kotlinx.coroutines.flow.Flow

class ObserveQuestionsLambda(
    private val repository: QaWithCitationsRepository
) {
    suspend operator fun invoke(): Flow<List<QaWithCitation>> {
        val dao = repository.dao
        // The language is read once per call, so the flow keeps the old language after a change
        // until invoke runs again.
        val langId = LanguageIds.getLanguageId(StaticData.lang)
        val query = RoomSQLiteQuery.acquire("SELECT * FROM questions WHERE lang_id = ? ORDER BY date DESC", 1)
        query.bindLong(1, langId.toLong())
        // Variant 1 of the query callable maps all rows; the flow re-emits on changes to both tables.
        return CoroutinesRoom.createFlow(
            dao.db,
            true,
            arrayOf("citations", "questions"),
            QueryCallable(dao, query, 1)
        ) as Flow<List<QaWithCitation>>
    }
}
