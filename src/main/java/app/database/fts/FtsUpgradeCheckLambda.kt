/*
 * Unlike the install check, a missing full-text file always counts as needing an upgrade, whatever
 * the preferences; a version of 21 or above gives false.
 */
package app.database.fts

import android.util.Log
import app.util.Logger

import java.io.File

import kotlinx.coroutines.CoroutineScope

/**
 * Lambda to check whether the FTS database needs an upgrade or is missing.
 *
 * The database needs an upgrade when its stored version is below 21.
 */
internal class FtsUpgradeCheckLambda(private val db: RefContentDbHelper) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {

        val dbFile1 = File(db.DB_PATH, RefContentDbHelper.ftsDbFileName())
        val start = if (dbFile1.exists()) db.readFtsDbVersion() < 21 else {
            // With debug logging on, DB_PATH's files go to logDirectoryFiles before true is
            // returned.
            if (Logger.isLoggable(Log.DEBUG)) {
                val dbPath = db.DB_PATH
                RefContentDbHelper.ftsDbFileName()
                db.logDirectoryFiles(db.DB_PATH)
                dbPath.toString()
            }
            true
        }

        return start
    }
}
