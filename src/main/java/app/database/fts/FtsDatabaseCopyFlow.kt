/*
 * Copies the bundled fts raw resource into the helper's database directory as a cold flow that
 * emits DataEvent progress. If the copy fails, the partial file is deleted and the exception is
 * rethrown to the outer handler. For Exception subtypes, that handler logs the error and emits a
 * final error event, so collectors receive failures as events.
 */
package app.database.fts

import android.util.Log
import app.crypto.StreamCopier
import app.premium.LanguageIds
import app.util.Logger
import com.sylerel.medical.app.application.MyApplication
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Flow representing the copy process of the FTS database from raw resources to the app's database directory.
 *
 * Emits progress events at 0 and 100 percent while copying, a further event once the copy is done,
 * and a final error event if anything fails.
 *
 * @param db Reference to [RefContentDbHelper] to access the DB directory.
 */
internal fun FtsDatabaseCopyFlow(db: RefContentDbHelper): Flow<DataEvent> = flow {
    try {

        val context = MyApplication.applicationContext()
        if (Logger.isLoggable(Log.DEBUG))
            context.toString()

        // getIdentifier returns 0 when nothing matches, and takeIf turns that 0 into null so the
        // lookup falls back to the app's own package.
        val ftsResId = context.getResources()
            .getIdentifier(
                "fts",
                "raw",
                "com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary." + MyApplication.currentContext().getResources().getString(R.string.features_fts_name_template))
            // A module shipped with the app keeps its raw resource in the app's own package.
            .takeIf { it != 0 } ?: context.resources.getIdentifier("fts", "raw", context.packageName)
        Logger.isLoggable(Log.INFO)

        val input = context.getResources().openRawResource(ftsResId)
        val ftsFile = File(db.DB_PATH, RefContentDbHelper.ftsDbFileName())
        // If the output file cannot be opened, the input is closed here, because the inner finally
        // that closes both streams has not been entered yet.
        val output = runCatching { FileOutputStream(ftsFile.absolutePath) }.onFailure { input.close() }.getOrThrow()

        try {
            emit(DataEvent(copied = 0L))
            StreamCopier.copy(input, output, BufferSizeHolder.size.value)
            emit(DataEvent(copied = 100L))

        } catch (e: Throwable) {
            Logger.logError("UNZIP", e) { "Can't copy FTS database" }


            try {
                ftsFile.delete()
            } catch (deleteError: Exception) {
                Logger.logError("UNZIP", deleteError) { "Can't delete $ftsFile" }
            }
            throw e
        } finally {
            Logger.isLoggable(Log.INFO)
            output.flush()
            output.close()
            input.close()
        }
        Logger.isLoggable(Log.INFO)
        if (Logger.isLoggable(Log.DEBUG)) {
            val dbPath = db.DB_PATH
            RefContentDbHelper.ftsDbFileName()
            db.logDirectoryFiles(db.DB_PATH)
            dbPath.toString()
        }

        // Emitted only after the streams are closed, so a collector that sees completion finds the
        // whole file in place.
        emit(DataEvent(isCompleted = true, copied = 100L))
    }catch (e: Exception) {
        Logger.logError("RefContentDBHelper", e) { "Can't install FTS database" }
        val errorMessage = LanguageIds.errorText(e)
        emit(DataEvent(true, errorMessage, 0L, -1L))
    }
}
