/*
 * Runs one Room query over photo_recognition and its related tables and maps each row according to
 * kind. Kinds 2 and 3 return every row as a list, and the other kinds return the first mapped row
 * or null when there are no rows. The cursor is always closed. The query is released for every
 * kind except 1 and 2.
 */
package app.dalridex

import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import java.util.concurrent.Callable

/**
 * Kind 0 and 1 read one photo_recognition row, 2 the list rows, 3 the classifications of a row and
 * 4 the feedback of a row.
 */
class DaoQueryCallable(private val dao: DalriDexDao, private val query: RoomSQLiteQuery, private val kind: Int) : Callable<Any?> {
    override fun call(): Any? {
        // maybeCopy false reads the live cursor without first copying it into memory, and no
        // cancellation signal is passed.
        val cursor = query(dao.database, query, false, null)
        try {
            val rows = ArrayList<Any>()
            while (cursor.moveToNext()) {
                // string checks isNull first, so a SQL NULL becomes null rather than going through
                // getString.
                fun string(name: String) = getColumnIndexOrThrow(cursor, name).let { if (cursor.isNull(it)) null else cursor.getString(it) }
                fun long(name: String) = cursor.getLong(getColumnIndexOrThrow(cursor, name))
                rows += when (kind) {
                    // Both single-row kinds map the same snake_case columns and differ only in
                    // whether the query is released.
                    0, 1 -> DalriDexEntity(
                        long("id"), string("image_path"), string("state"), string("task_id"),
                        long("error") != 0L, string("message"), string("improvement_suggestion"), long("created_at")
                    )
                    // These column names are camelCase, unlike the other kinds, and a NULL
                    // confidence stays null.
                    2 -> DalriDexEntityWithFirstClassificationEntity(
                        long("id"), string("imagePath"), string("state"), string("name"),
                        getColumnIndexOrThrow(cursor, "confidence").let { if (cursor.isNull(it)) null else cursor.getFloat(it) },
                        long("createdAt")
                    )
                    // NULL text becomes an empty string here, so a classification never carries a
                    // null name, English name or description.
                    3 -> EntityClassificationEntity(
                        long("id"), long("photo_recognition_id"), string("name").orEmpty(), string("name_en").orEmpty(),
                        long("entity_id").toInt(), cursor.getFloat(getColumnIndexOrThrow(cursor, "confidence")), string("description").orEmpty()
                    )
                    else -> UserFeedbackEntity(
                        long("id"), long("photo_recognition_id"), long("thumbs_up") != 0L,
                        string("report_reason"), string("other_reason_details")
                    )
                }
            }
            // Kinds 0, 1 and 4 still map every row but keep only the first; an empty result gives
            // null.
            return if (kind == 2 || kind == 3) rows else rows.firstOrNull()
        } finally {
            cursor.close()
            // Callables of the other kinds release their query here, so calling such a callable a
            // second time would reuse a released query.
            if (kind != 1 && kind != 2) query.release()
        }
    }
}
