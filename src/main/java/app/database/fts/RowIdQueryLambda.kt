/*
 * Selects dictionary rows whose EntityId equals rowId and adds a constant TypeRowId column from
 * RowType.RowId to every row.
 */
package app.database.fts

import android.database.Cursor

import app.dispatch.RowType

import kotlinx.coroutines.CoroutineScope

/**
 * Reads the dictionary rows whose entity id equals [rowId], tagging each row with the row-id type.
 */
internal class RowIdQueryLambda(
    private val rowId: Int,
    private val db: RefContentDbHelper,
) : suspend (CoroutineScope) -> Cursor {
    override suspend fun invoke(scope: CoroutineScope): Cursor {
        val q = String.format(
            "SELECT  %s, %s, %s, %s, %s, " + RowType.RowId.value + " as TypeRowId FROM %s WHERE %s=%s",
            "_id", "Name", "Ext", "SmallId", "is_favorites", "dictionary", "EntityId", rowId
        )
        // The !! throws NullPointerException when baseDatabase is null; rowId is formatted into
        // the text, so there are no bind arguments.
        return db.baseDatabase!!.rawQuery(q, null)
    }
}
