package com.sylerel.medical.app.billingrepo.localbilling

import app.billing.BillingStore
import app.billing.HistoryDao
import app.billing.HistoryEntity
import app.billing.PurchaseDao
import app.billing.PurchaseEntity
import app.billing.PurchaseEntity2
import androidx.room.Database
import androidx.room.RoomDatabase

/*** Local cache of billing data */
@Database(
    entities = [PurchaseEntity::class, PurchaseEntity2::class, HistoryEntity::class],
    version = 1,
    exportSchema = false
)
/**
 * Changing any entity means raising version 1, because exportSchema is off.
 */
abstract class LocalBillingDb : RoomDatabase() {

    abstract fun skuDao(): BillingStore
    abstract fun purchaseDao(): PurchaseDao
    abstract fun historyDao(): HistoryDao

    companion object {
        @JvmField
        @Volatile
        var INSTANCE: LocalBillingDb? = null
    }
}
