/*
 * Implements the Room database for questions, citations and feedbacks at schema version 1.
 * createOpenHelper wires a RoomOpenHelper delegate that creates or drops the three tables. On
 * open, the delegate stores the database and starts invalidation tracking over those same tables.
 * clearAllTables empties the tables in one transaction off the main thread, and getQaDao lazily
 * creates one shared QuestionDao.
 */
package com.sylerel.medical.app.ui.features.qa_service.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.qa.QuestionDao;

public final class QAWithCitationDatabase_Impl extends QAWithCitationDatabase {
    private volatile QuestionDao _questionDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // AUTOINCREMENT keeps the ids of deleted questions from being reused; task_id and
                // answer allow null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `questions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER NOT NULL, `question` TEXT NOT NULL, `lang_id` INTEGER NOT NULL, `task_id` TEXT, `answer` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `citations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `question_id` INTEGER NOT NULL, `entity_id` INTEGER NOT NULL, `answer` TEXT)");
                // feedback_id is a plain INTEGER PRIMARY KEY, so it aliases the rowid and takes
                // the id the insert supplies.
                db.execSQL("CREATE TABLE IF NOT EXISTS `feedbacks` (`feedback_id` INTEGER PRIMARY KEY NOT NULL, `thumbs_up` INTEGER NOT NULL, `report_reason` TEXT, `other_reason_details` TEXT)");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `questions`");
                db.execSQL("DROP TABLE IF EXISTS `citations`");
                db.execSQL("DROP TABLE IF EXISTS `feedbacks`");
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
                // Saved in Room's mDatabase field before invalidation tracking starts on the same
                // connection.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        }, "qa_with_citations_1", "qa_with_citations_1");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "questions", "citations", "feedbacks");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, so clearing must run in the background.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `questions`");
            _db.execSQL("DELETE FROM `citations`");
            _db.execSQL("DELETE FROM `feedbacks`");
            super.setTransactionSuccessful();
        } finally {
            // Being in finally, this rolls back when a delete threw, because
            // setTransactionSuccessful was then never reached.
            super.endTransaction();
            // The full checkpoint then moves the emptied tables from the WAL log into the database
            // file.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
        }
    }

    @Override
    public QuestionDao getQaDao() {
        // Double-checked locking: the volatile field gives a lock-free fast path, and the
        // synchronized re-check keeps a single QuestionDao when threads race.
        if (_questionDao != null) {
            return _questionDao;
        }
        synchronized (this) {
            if (_questionDao == null) {
                _questionDao = new QuestionDao(this);
            }
            return _questionDao;
        }
    }
}
