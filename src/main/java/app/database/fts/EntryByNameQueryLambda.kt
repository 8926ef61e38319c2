/*
 * Finds one dictionary row by name, case-insensitively, by applying the SQL function lowerStr to
 * both the column and the argument, and returns the cursor; the scope argument is ignored.
 */
package app.database.fts

import android.database.Cursor

import kotlinx.coroutines.CoroutineScope

/**
 * Lambda that queries the dictionary table for a single entry matching [entryName], ignoring case.
 * Fails when the database is not initialized.
 */
internal class EntryByNameQueryLambda(
    private val entryName: String,
    private val db: RefContentDbHelper,
) : suspend (CoroutineScope) -> Cursor {

    override suspend fun invoke(scope: CoroutineScope): Cursor {
        val table = "dictionary"
        val col1  = "_id"
        val col2  = "Name"
        val col3  = "Ext"
        val col4  = "SmallId"
        val col5  = "is_favorites"

        // The name is bound through the ? placeholder rather than written into the text, so quotes
        // in it need no escaping.
        val sql = """
        SELECT $col1, $col2, $col3, $col4, $col5
        FROM $table
        WHERE lowerStr($col2) = lowerStr(?)
        LIMIT 1
    """.trimIndent()

        return db.baseDatabase?.rawQuery(
            sql, arrayOf(entryName)
        ) ?: error("Database is not initialized")
    }
}
