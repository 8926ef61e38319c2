/*
 * Builds a fixed SELECT on the dictionary table for the integer id and returns the raw cursor when
 * invoked; the scope argument is ignored.
 */
package app.database.fts

import android.database.Cursor

import kotlinx.coroutines.CoroutineScope

/**
 * Queries the dictionary table for the single entry with id [entryId].
 * Fails when the database is not initialized.
 */
internal class EntryByIdQueryLambda(
    private val entryId: Int,
    private val db: RefContentDbHelper,
) : suspend (CoroutineScope) -> Cursor {
    override suspend fun invoke(scope: CoroutineScope): Cursor {
        val table = "dictionary"
        val col1 = "_id"
        val col2 = "Name"
        val col3 = "Ext"
        val col4 = "SmallId"
        val col5 = "is_favorites"
        val sql =  """
        SELECT $col1, $col2, $col3, $col4, $col5 
        FROM $table 
        WHERE $col1 = $entryId
        LIMIT 1
    """.trimIndent()
        // A null baseDatabase makes error() throw IllegalStateException, and LIMIT 1 keeps the
        // cursor to at most one row.
        return db.baseDatabase?.query(
            sql
        ) ?: error("Database is not initialized")
    }
}
