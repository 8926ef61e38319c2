/*
 * Writes the premium_info row with raw SQL on the writable database; clearStatement empties the
 * table.
 */
package app.billing

import androidx.room.RoomDatabase

/** DAO of premium_info, in the shape room-compiler generates. */
class PremiumInfoDao(@JvmField val database: RoomDatabase) {
    @JvmField
    val clearStatement = ClearStatement(database, "premium_info")

    /**
     * INSERT OR REPLACE on id means a later insert overwrites the earlier row while ids keep their
     * default of 1.
     */
    fun insert(entity: PremiumInfoEntity) {
        // Throws if called inside a suspending transaction.
        database.assertNotSuspendingTransaction()
        database.openHelper.writableDatabase.execSQL(
            "INSERT OR REPLACE INTO `premium_info` (`active`,`id`) VALUES (?,?)",
            arrayOf<Any>(if (entity.active) 1 else 0, entity.id),
        )
    }
}
