/*
 * Implements LocalBillingDb for Room. createOpenHelper builds the SQLite helper with a version-1
 * delegate that creates, drops and opens three tables: AugmentedSkuDetails, purchase_table and
 * premium_info. The invalidation tracker watches the same three tables. Each DAO is built lazily,
 * once per database instance.
 */
package com.sylerel.medical.app.billingrepo.localbilling;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import app.billing.PremiumInfoDao;
import app.billing.PurchaseRecordDao;
import app.billing.SkuDetailsDao;

/** LocalBillingDb as room-compiler would generate it (no annotation processor runs here). */
public final class LocalBillingDb_Impl extends LocalBillingDb {
    /**
     * The fields are volatile for the double-checked creation in the DAO getters.
     */
    private volatile PurchaseRecordDao _purchaseRecordDao;
    private volatile PremiumInfoDao _premiumInfoDao;
    private volatile SkuDetailsDao _skuDetailsDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        // The version is 1. The two strings are the identity hash and the legacy hash, which
        // RoomOpenHelper stores and checks on open.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                // AugmentedSkuDetails is keyed by sku, premium_info by id, and purchase_table by
                // an autoincrement id.
                db.execSQL("CREATE TABLE IF NOT EXISTS `AugmentedSkuDetails` (`sku` TEXT NOT NULL, `canPurchase` INTEGER NOT NULL, `type` TEXT, `price` TEXT, `title` TEXT, `description` TEXT, `originalJson` TEXT, PRIMARY KEY(`sku`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `purchase_table` (`originalJson` TEXT NOT NULL, `signature` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `premium_info` (`active` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `AugmentedSkuDetails`");
                db.execSQL("DROP TABLE IF EXISTS `purchase_table`");
                db.execSQL("DROP TABLE IF EXISTS `premium_info`");
            }

            @Override
            public void onCreate(@NonNull final SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                // The database is stored and the tracker set up on open, before any query can
                // notify observers.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
                // Schema validation always passes, so existing tables with these names are
                // accepted without checking their columns.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "billing-schema-1", "billing-schema-1");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration
                .builder(config.context).name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean there are no shadow tables and no views. The names listed are
        // the tables the tracker watches.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0),
                "AugmentedSkuDetails", "purchase_table", "premium_info");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the database allows main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The three deletes share one transaction, so a failure leaves every table as it was.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `AugmentedSkuDetails`");
            _db.execSQL("DELETE FROM `purchase_table`");
            _db.execSQL("DELETE FROM `premium_info`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The WAL is checkpointed and VACUUM runs only outside a transaction, because SQLite
            // refuses VACUUM inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public PurchaseRecordDao purchaseRecordDao() {
        // The unlocked check keeps later calls cheap. The second check inside the lock stops two
        // threads from each building a DAO.
        if (_purchaseRecordDao == null) {
            synchronized (this) {
                if (_purchaseRecordDao == null) {
                    _purchaseRecordDao = new PurchaseRecordDao(this);
                }
            }
        }
        return _purchaseRecordDao;
    }

    @Override
    public PremiumInfoDao premiumInfoDao() {
        if (_premiumInfoDao == null) {
            synchronized (this) {
                if (_premiumInfoDao == null) {
                    _premiumInfoDao = new PremiumInfoDao(this);
                }
            }
        }
        return _premiumInfoDao;
    }

    @Override
    public SkuDetailsDao skuDetailsDao() {
        if (_skuDetailsDao == null) {
            synchronized (this) {
                if (_skuDetailsDao == null) {
                    _skuDetailsDao = new SkuDetailsDao(this);
                }
            }
        }
        return _skuDetailsDao;
    }
}
