/*
 * Exposes the recognition list as a StateFlow of UI states backed by a Room query that re-runs
 * whenever the photo_recognition or entity_classification table changes. Rows are mapped to
 * RecognitionResult lists on the interactor's dispatcher and wrapped in Success, starting from
 * LoadingState.
 */
package app.recognition.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import app.dalridex.DaoQueryCallable
import app.dalridex.DalriDexEntityWithFirstClassificationEntity
import app.qa2.recognitionResults
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.`catch`
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import recognition.Interactor
import recognition.RecognitionRepository
import app.util.Logger

class RecognitionsViewModel(repository: RecognitionRepository) :
    ViewModel() {
    val repository: RecognitionRepository = repository

    val recognitionsState: StateFlow<UiState>

    init {
        // The repository must also be an Interactor, otherwise this cast throws during
        // construction.
        val interactor = repository as Interactor
        val dao = interactor.dao
        // Each recognition with its most confident classification, newest first.
        val query = RoomSQLiteQuery.acquire(
            "\nSELECT pr.id AS id,\n   pr.image_path AS imagePath,\n   pr.state AS state,\n   pr.created_at AS createdAt,\n   c.name AS name,\n   c.confidence AS confidence\nFROM photo_recognition pr\nLEFT JOIN entity_classification c\n    ON pr.id = c.photo_recognition_id and  c.id = (\n    SELECT c2.id\n    FROM entity_classification c2\n    WHERE c2.photo_recognition_id = pr.id\n    ORDER BY c2.confidence DESC, c2.id\n    LIMIT 1\n)\nORDER BY created_at desc\n",
            0
        )
        // The query's LEFT JOIN keeps recognitions that have no classification, giving them a null
        // name and confidence. Among tied confidences the lowest classification id wins, so ids 7
        // and 9 both at 0.9 give 7.
        val tableNames = arrayOf("photo_recognition", "entity_classification")
        val callable = DaoQueryCallable(dao, query, 2)
        val roomFlow = CoroutinesRoom.createFlow(dao.database, true, tableNames, callable)
        @Suppress("UNCHECKED_CAST")
        val titlesFlow = roomFlow.map { recognitionResults(it as List<DalriDexEntityWithFirstClassificationEntity>) }.flowOn(interactor.dispatcher)

        // catch only logs, so after an error the state keeps its last value, which is LoadingState
        // if nothing arrived yet. WhileSubscribed(5000) keeps the query alive for five seconds
        // after the last collector leaves.
        recognitionsState = titlesFlow.map<List<recognition.RecognitionResult>, UiState> {
            Success(it)
        }.`catch` { error ->
            Logger.logError("RecognitionsViewModel", error) { error.toString() }
        }.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            LoadingState
        )
    }
}
