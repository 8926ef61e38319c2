/*
 * Implements the Room database with explicit SQL. createOpenHelper builds the SQLite open helper,
 * whose callback creates the three tables on first open and turns on foreign keys at every open.
 * The invalidation tracker watches the same three tables. clearAllTables empties them in one
 * transaction. dao() lazily creates one DAO bound to this database and hands the same instance to
 * every caller.
 */
package com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.dalridex.DalriDexDao;

public final class DalriDexDatabase_Impl extends DalriDexDatabase {
    /**
     * Volatile so that the unsynchronized null check in dao() sees a DAO fully published by
     * another thread.
     */
    private volatile DalriDexDao _dao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Version 1 must match the version declared on DalriDexDatabase, because Room compares the
        // stored version with it on open.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `photo_recognition` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `image_path` TEXT, `state` TEXT, `task_id` TEXT, `error` INTEGER NOT NULL, `message` TEXT, `improvement_suggestion` TEXT, `created_at` INTEGER NOT NULL)");
                // Classifications belong to a recognition row: deleting that row deletes them too,
                // and the index serves lookups by photo_recognition_id.
                db.execSQL("CREATE TABLE IF NOT EXISTS `entity_classification` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `photo_recognition_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `name_en` TEXT NOT NULL, `entity_id` INTEGER NOT NULL, `confidence` REAL NOT NULL, `description` TEXT NOT NULL, FOREIGN KEY(`photo_recognition_id`) REFERENCES `photo_recognition`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_entity_classification_photo_recognition_id` ON `entity_classification` (`photo_recognition_id`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `user_feedback` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `photo_recognition_id` INTEGER NOT NULL, `thumbs_up` INTEGER NOT NULL, `report_reason` TEXT, `other_reason_details` TEXT, FOREIGN KEY(`photo_recognition_id`) REFERENCES `photo_recognition`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
                // The unique index allows at most one feedback row per recognition, so a second
                // insert for the same id violates it.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_user_feedback_photo_recognition_id` ON `user_feedback` (`photo_recognition_id`)");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `photo_recognition`");
                db.execSQL("DROP TABLE IF EXISTS `entity_classification`");
                db.execSQL("DROP TABLE IF EXISTS `user_feedback`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                db.execSQL("PRAGMA foreign_keys = ON");
                mDatabase = db;
                // Stores the open database for Room's base class and lets the invalidation tracker
                // set itself up on it.
                internalInitInvalidationTracker(db);
            }
        }, "photo_recognition_1", "photo_recognition_1");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers registered through Room are notified only of writes to these three table
        // names.
        return new InvalidationTracker(this, "photo_recognition", "entity_classification", "user_feedback");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Defers constraint checks to commit, so deleting parent rows before child rows inside
            // the transaction does not fail partway through.
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            _db.execSQL("DELETE FROM `photo_recognition`");
            _db.execSQL("DELETE FROM `entity_classification`");
            _db.execSQL("DELETE FROM `user_feedback`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally, after the transaction has ended, to fold the write-ahead log into
            // the main file whether or not the deletes succeeded.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
        }
    }

    @Override
    public DalriDexDao dao() {
        if (_dao != null) {
            return _dao;
        }
        // The lock ensures that only one DAO is ever created, even when two threads pass the first
        // check together.
        synchronized (this) {
            if (_dao == null) {
                _dao = new DalriDexDao(this);
            }
            return _dao;
        }
    }
}
