/*
 * Maps the cursor of one Room query into billing entities, choosing the entity type by an integer
 * kind. Each call runs the query again and builds fresh objects from the rows.
 */
package app.billing

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import java.util.concurrent.Callable

/**
 * Reads the rows of one LiveData query: kind 0 AugmentedSkuDetails, 1 the premium_info row,
 * 2 purchase_table.
 */
class LiveQueryCallable(
    private val database: RoomDatabase,
    private val query: RoomSQLiteQuery,
    private val kind: Int,
) : Callable<Any?> {
    /**
     * use closes the cursor even when mapping a row throws.
     */
    override fun call(): Any? = database.query(query).use { cursor ->
        when (kind) {
            // Kind 0 returns a list, which is empty when no rows match; a null sku makes the !!
            // throw.
            0 -> buildList {
                while (cursor.moveToNext()) {
                    add(
                        SkuDetailsEntity(
                            cursor.text("sku")!!, cursor.getInt(cursor.getColumnIndexOrThrow("canPurchase")) != 0,
                            cursor.text("type"), cursor.text("price"), cursor.text("title"),
                            cursor.text("description"), cursor.text("originalJson"),
                        )
                    )
                }
            }
            // Kind 1 reads only the first row and returns null when the query has no rows.
            1 -> if (cursor.moveToFirst()) {
                PremiumInfoEntity(cursor.getInt(cursor.getColumnIndexOrThrow("active")) != 0)
            } else {
                null
            }
            else -> buildList {
                while (cursor.moveToNext()) {
                    add(PurchaseRecordEntity(cursor.text("originalJson")!!, cursor.text("signature")!!))
                }
            }
        }
    }

    /**
     * Throws IllegalArgumentException when the column is absent from the result set, and returns
     * null for a SQL NULL.
     */
    private fun Cursor.text(column: String): String? = getString(getColumnIndexOrThrow(column))

    protected fun finalize() {
        query.release()
    }
}
