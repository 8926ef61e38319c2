package app.billing

import androidx.room.RoomDatabase

/** DAO of purchase_table, in the shape room-compiler generates. */
class BillingStore(@JvmField val db: RoomDatabase) {
    @JvmField
    val clearStatement = ClearStatement(db, "purchase_table")

    @JvmField
    val purchaseDao = PurchaseDao2(db)
}
