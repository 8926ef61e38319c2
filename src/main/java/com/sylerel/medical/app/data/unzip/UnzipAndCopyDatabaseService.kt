/*
 * Prepares the app's bundled databases in the background and reports the result by broadcast. On
 * the start action it calls the shared helper's ensureDatabase, and optionally checkAndUpdate for
 * full-text search. It then opens each database, runs an integrity check and closes them. Any
 * failure appends a localized error to errorMsg, and one final broadcast reports progress 100 with
 * a success or failure status.
 */
package com.sylerel.medical.app.data.unzip

import com.sylerel.medical.app.application.MyApplication
import app.container.AppContainer

import app.database.fts.RefContentDbHelper
import app.util.Logger
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

import android.app.IntentService
import android.content.Intent
import android.database.sqlite.SQLiteException
import android.util.Log

import io.requery.android.database.sqlite.SQLiteDatabase

/**
 * IntentService runs each intent on a worker thread, one at a time, so the blocking database work
 * here does not hold the main thread.
 */
class UnzipAndCopyDatabaseService : IntentService(
    "UnzipAndCopyDatabaseService"
) {
    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * Receivers read the extras under "progress", "process_status", "step" and "message", and
     * setPackage limits delivery to this app's own package.
     */
    fun sendStatusBroadcast(
        progress: Int,
        processStatus: Int,
        step: String?,
        message: String?
    ) {
        val intent = Intent(("com.sylerel.medical.app.data.unzip.action.STATUS"))
        intent.putExtra("progress", progress)
        intent.putExtra("process_status", processStatus)
        intent.putExtra("step", step)
        intent.putExtra("message", message)
        intent.setPackage(AppContainer.context().packageName)
        sendBroadcast(intent)
    }

    fun reportStep(progress: Int, stepName: String) {
        // status 1: step in progress
        sendStatusBroadcast(
            progress,
            1,
            stepName,
            ""
        )
    }

    override fun onHandleIntent(intent: Intent?) {
        // A null intent ends the call without sending any status broadcast.
        if (intent == null) {
            return
        }
        // Any other action is ignored without a broadcast.
        if ("com.sylerel.medical.app.data.unzip.action.ACTION_START_UNZIP" == intent.action) {
            // If the extra is missing it defaults to false, which skips both the full-text update
            // and the full-text integrity check.
            val withFulltextSearch = intent.getBooleanExtra("withFulltextSearch", false)

            var errorMsg = ""
            Logger.log<Any>(Log.INFO)
            val helper = (MyApplication.instance.dbHelperHolder.get() as RefContentDbHelper)

            try {
                Logger.log<Any>(Log.INFO)
                helper.ensureDatabase(this)
                Logger.log<Any>(Log.INFO)
                if (withFulltextSearch) {
                    helper.checkAndUpdate(this)
                }
                Logger.log<Any>(Log.INFO)
                Logger.log<Any>(Log.INFO)
                try {
                    helper.openBaseDatabase()
                    // A null base database throws NullPointerException here, which the outer
                    // Throwable catch handles rather than the SQLiteException catch; both fail the install.
                    val baseDb: SQLiteDatabase = (helper.baseDatabase!!)
                    baseDb.isDatabaseIntegrityOk
                    if (withFulltextSearch) {
                       helper.openFtsDatabase()
                        val ftsDb: SQLiteDatabase? = helper.ftsDatabase
                        // A null full-text database is skipped and does not count as a failure.
                        if(ftsDb != null) {
                            ftsDb.isDatabaseIntegrityOk
                        }
                    }
                    helper.closeDatabases()
                } catch (e: SQLiteException) {
                    Logger.logError("UNZIP", e) { "database integrity check failed" }
                    // A non-empty errorMsg turns the final status into 3.
                    errorMsg += resources.getString(R.string.err_unpack_db)
                }
                Logger.log<Any>(Log.INFO)
                // This also runs after the inner catch, so the databases are closed even when an
                // integrity check threw.
                helper.closeDatabases()
            } catch (e: Throwable) {
                Logger.logError("UNZIP", e) { "unpacking databases failed" }
                // If the inner catch has already appended the message and closeDatabases then
                // throws, errorMsg ends up holding the message twice.
                errorMsg += resources.getString(R.string.err_unpack_db)
            }

            Logger.log<Any>(Log.INFO)
            // status 2: finished, 3: failed
            sendStatusBroadcast(
                100, if (errorMsg.isEmpty()) 2 else 3,
                "", errorMsg
            )
        }
    }
}
