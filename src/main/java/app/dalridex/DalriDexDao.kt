package app.dalridex

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import app.qa.EntityDeleteUpdateAdapter
import app.qa.EntityInsertAdapter
import app.qa.SharedStatement
import com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.local.DalriDexDatabase_Impl

class DalriDexDao(val database: DalriDexDatabase_Impl) {
    val firstInsertAdapter = EntityInsertAdapter(database, 3)
    val secondInsertAdapter = EntityInsertAdapter(database, 4)
    val thirdInsertAdapter = EntityInsertAdapter(database, 5)
    val deleteUpdateAdapter = EntityDeleteUpdateAdapter(database, 3)
    val firstSharedStatement = SharedStatement(database, 1)
    val secondSharedStatement = SharedStatement(database, 2)
    val thirdSharedStatement = SharedStatement(database, 3)

    /**
     * Room runs this with a cancellation signal, so cancelling the calling coroutine can abort the
     * query. The false argument means it runs outside a transaction.
     */
    suspend fun findById(id: Long): Any? {
        // The 1 is the number of bound arguments and must match the placeholder count in the SQL.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM photo_recognition WHERE id = ?", 1)
        query.bindLong(1, id)
        val signal = DBUtil.createCancellationSignal()
        val callable = DaoQueryCallable(this, query, 0)
        return CoroutinesRoom.execute(database, false, signal, callable)
    }
}
