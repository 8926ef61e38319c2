/*
 * Returns true when the base database file is missing or its stored version is under 21; for
 * example, version 20 gives true and 21 gives false.
 */
package app.database.fts

import android.util.Log
import app.util.Logger

import java.io.File

import kotlinx.coroutines.CoroutineScope

/**
 * Lambda for checking if the base database is outdated or missing.
 *
 * The database is outdated when its stored version is below 21.
 */
internal class BaseUpgradeCheckLambda(private val db: RefContentDbHelper) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val dbFile = File(db.DB_PATH, RefContentDbHelper.baseDbFileName())
        val start = if (dbFile.exists()) db.readBaseDbVersion() < 21 else {
            // Only with debug logging on are the files under DB_PATH passed to logDirectoryFiles;
            // the result is true either way.
            if (Logger.isLoggable(Log.DEBUG)) {
                val dbPath = db.DB_PATH
                RefContentDbHelper.baseDbFileName()
                db.logDirectoryFiles(db.DB_PATH)
                dbPath.toString()
            }
            true
        }

        return start
    }
}
