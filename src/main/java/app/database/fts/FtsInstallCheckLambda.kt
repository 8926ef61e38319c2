/*
 * Decides whether the full-text database should be installed, and reads the stored version only
 * when the file exists.
 */
package app.database.fts

import android.util.Log
import app.util.Logger
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper

import java.io.File

import kotlinx.coroutines.CoroutineScope

/**
 * Lambda that checks whether the FTS database has to be installed.
 *
 * If the FTS database file exists, it is outdated when its version is below 21;
 * otherwise the result is whether full-text search is active.
 */
internal class FtsInstallCheckLambda(private val db: RefContentDbHelper) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val start: Boolean
        if (Logger.isLoggable(Log.DEBUG)) {
            File(db.DB_PATH, RefContentDbHelper.ftsDbFileName()).exists()
            PreferencesHelper.isAdsDisabled(MyApplication.currentContext())
        }

        // An existing file decides by version alone, so 20 gives true whatever the preference
        // says; a missing file gives true only when full-text search is active.
        start =
            if (
                File(db.DB_PATH, RefContentDbHelper.ftsDbFileName()).exists())
                 (db.readFtsDbVersion() < 21)
            else PreferencesHelper.isFulltextSearchActive()
        return start
    }
}
