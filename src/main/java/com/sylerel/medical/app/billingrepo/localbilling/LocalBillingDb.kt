package com.sylerel.medical.app.billingrepo.localbilling

import app.container.AppContainer
import app.database.billing.BillingStore
import app.database.billing.DbLock
import app.database.billing.HistoryDao
import app.database.billing.HistoryEntity
import app.database.billing.PurchaseDao
import app.database.billing.PurchaseEntity
import app.database.billing.PurchaseEntity2
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/*** Local cache of billing data */
@Database(
    entities = [PurchaseEntity::class, PurchaseEntity2::class, HistoryEntity::class],
    version = 1,
    exportSchema = false
)
/**
 * Fields Room cannot store directly are converted by AppContainer. Changing any entity means
 * raising version 1, because exportSchema is off.
 */
@TypeConverters(AppContainer::class)
abstract class LocalBillingDb : RoomDatabase() {

    abstract fun skuDao(): BillingStore
    abstract fun purchaseDao(): PurchaseDao
    abstract fun historyDao(): HistoryDao

    companion object {
        @JvmField
        @Volatile
        var INSTANCE: LocalBillingDb? = null

        @JvmField
        public val lock = DbLock()
    }
}
