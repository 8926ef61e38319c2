/*
 * Binds a PurchaseRecordEntity to an INSERT OR REPLACE into purchase_table.
 */
package app.billing

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

/** Insertion adapter of purchase_table. */
class PurchaseRecordInsertionAdapter(database: RoomDatabase) : EntityInsertionAdapter<PurchaseRecordEntity>(database) {
    /**
     * nullif(?, 0) stores NULL for an id of 0, so a new row gets the next rowid, while a non-zero
     * id replaces the row with that id.
     */
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `purchase_table` (`originalJson`,`signature`,`id`) VALUES (?,?,nullif(?, 0))"

    /**
     * Bind indices are 1-based and follow the column order of the query.
     */
    override fun bind(statement: SupportSQLiteStatement, entity: PurchaseRecordEntity) {
        statement.bindString(1, entity.originalJson)
        statement.bindString(2, entity.signature)
        statement.bindLong(3, entity.id.toLong())
    }
}
