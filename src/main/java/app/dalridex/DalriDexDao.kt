/*
 * Reads and writes recognition rows, their classifications and user feedback through Room. Reads
 * bind one id into a RoomSQLiteQuery and run it with CoroutinesRoom.execute and a cancellation
 * signal. Writes run inside database.withTransaction, using the insert and update adapters or
 * pooled statements that are acquired, bound, executed and released. The last method updates a row
 * and swaps its whole classification set as one unit.
 */
package app.dalridex

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal
import androidx.room.withTransaction
import app.qa.EntityDeleteUpdateAdapter
import app.qa.EntityInsertAdapter
import app.qa.SharedStatement
import com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.local.DalriDexDatabase_Impl

class DalriDexDao(val database: DalriDexDatabase_Impl) {
    val recognitionInsertAdapter = EntityInsertAdapter(database, 3)
    val classificationInsertAdapter = EntityInsertAdapter(database, 4)
    val feedbackInsertAdapter = EntityInsertAdapter(database, 5)
    val recognitionUpdateAdapter = EntityDeleteUpdateAdapter(database, 3)
    val updateImagePathStatement = SharedStatement(database, 1)
    val deleteRecognitionStatement = SharedStatement(database, 2)
    val deleteClassificationsStatement = SharedStatement(database, 3)

    suspend fun findById(id: Long): DalriDexEntity? {
        // The 1 is the number of bind arguments, and bindLong fills placeholder 1 because SQLite
        // bind indexes start at 1.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM photo_recognition WHERE id = ?", 1)
        query.bindLong(1, id)
        // The signal lets the query be cancelled along with the calling coroutine, and false means
        // the read is not wrapped in a transaction of its own.
        val signal = createCancellationSignal()
        val callable = DaoQueryCallable(this, query, 0)
        // The cast allows null, so an id with no row can come back as null.
        return CoroutinesRoom.execute(database, false, signal, callable) as DalriDexEntity?
    }

    suspend fun classifications(id: Long): List<EntityClassificationEntity> {
        // Sorting by confidence in descending order puts the strongest match first in the returned
        // list.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM entity_classification WHERE photo_recognition_id = ? ORDER BY confidence DESC", 1)
        query.bindLong(1, id)
        @Suppress("UNCHECKED_CAST")
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), DaoQueryCallable(this, query, 3)) as List<EntityClassificationEntity>
    }

    suspend fun feedback(id: Long): UserFeedbackEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM user_feedback WHERE photo_recognition_id = ?", 1)
        query.bindLong(1, id)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), DaoQueryCallable(this, query, 4)) as UserFeedbackEntity?
    }

    /**
     * insertAndReturnId yields the new row's id; since id is autoGenerate, an entity passed with
     * id 0 gets a fresh id from SQLite.
     */
    suspend fun insert(entity: DalriDexEntity): Long = database.withTransaction { recognitionInsertAdapter.insertAndReturnId(entity) }

    suspend fun insertFeedback(entity: UserFeedbackEntity) = database.withTransaction { feedbackInsertAdapter.insert(entity) }

    suspend fun update(entity: DalriDexEntity) = database.withTransaction { recognitionUpdateAdapter.handle(entity) }

    suspend fun deleteById(id: Long) = database.withTransaction {
        val statement = deleteRecognitionStatement.acquire()
        statement.bindLong(1, id)
        // The try/finally hands the pooled statement back even when the delete throws.
        try {
            statement.executeUpdateDelete()
        } finally {
            deleteRecognitionStatement.release(statement)
        }
    }

    /**
     * Stores the finished row and replaces its classifications in one transaction.
     */
    suspend fun withTransaction(entity: DalriDexEntity, classifications: List<EntityClassificationEntity>) =
        database.withTransaction {
            recognitionUpdateAdapter.handle(entity)
            // Deleting the old rows before inserting turns this into a replacement, since skipping
            // it would keep earlier classifications beside the new ones. A failed insert rolls
            // back the update and the delete with it, and an empty list leaves the row with no
            // classifications.
            val statement = deleteClassificationsStatement.acquire()
            statement.bindLong(1, entity.id)
            try {
                statement.executeUpdateDelete()
            } finally {
                deleteClassificationsStatement.release(statement)
            }
            classificationInsertAdapter.insert(classifications)
        }
}
