/*
 * Room database holding three billing tables (SKU details, purchase records and premium info),
 * each reached through its abstract DAO, which Room implements in generated code.
 */
package com.sylerel.medical.app.billingrepo.localbilling

import app.billing.PremiumInfoDao
import app.billing.PremiumInfoEntity
import app.billing.PurchaseRecordDao
import app.billing.PurchaseRecordEntity
import app.billing.SkuDetailsDao
import app.billing.SkuDetailsEntity
import androidx.room.Database
import androidx.room.RoomDatabase

/*** Local cache of billing data */
@Database(
    entities = [SkuDetailsEntity::class, PurchaseRecordEntity::class, PremiumInfoEntity::class],
    version = 1,
    exportSchema = false
)
/**
 * Changing any entity means raising version 1, because exportSchema is off.
 */
abstract class LocalBillingDb : RoomDatabase() {

    abstract fun purchaseRecordDao(): PurchaseRecordDao
    abstract fun premiumInfoDao(): PremiumInfoDao
    abstract fun skuDetailsDao(): SkuDetailsDao

    companion object {
        /**
         * Marked volatile so an instance assigned on one thread is seen by other threads. Nothing
         * here builds the database, so this stays null until a caller assigns it.
         */
        @JvmField
        @Volatile
        var INSTANCE: LocalBillingDb? = null
    }
}
