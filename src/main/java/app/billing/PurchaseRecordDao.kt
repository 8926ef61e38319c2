/*
 * Holds the two statements of purchase_table: one clears it and one inserts rows through the
 * adapter.
 */
package app.billing

import androidx.room.RoomDatabase

/** DAO of purchase_table, in the shape room-compiler generates. */
class PurchaseRecordDao(@JvmField val db: RoomDatabase) {
    @JvmField
    val clearStatement = ClearStatement(db, "purchase_table")

    @JvmField
    val insertionAdapter = PurchaseRecordInsertionAdapter(db)
}
