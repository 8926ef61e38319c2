/*
 * Holds two file helpers: a recursive delete, and the reading of an asset into a UTF-8 string that
 * returns null on any failure.
 */
package app.util

import android.content.Context
import java.io.File

object FileHelper {
    @JvmStatic
    fun deleteRecursively(file: File) {
        // Children are deleted first because File.delete fails on a non-empty directory. A null
        // listing is skipped.
        if (file.isDirectory) {
            // The recursion goes to the leaves before any delete, so every directory is empty when
            // its own delete runs.
            file.listFiles()?.forEach { child -> deleteRecursively(child) }
        }
        // The result of delete is ignored, so a file that cannot be removed is left without any
        // signal.
        file.delete()
    }

    @JvmStatic
    fun readAsset(context: Context, fileName: String?): String? {
        // Any failure, including a null fileName, is logged and returns null.
        return try {
            val assets = context.assets
            // A null fileName throws here, and the catch below turns that into a logged null.
            val inputStream = assets.open(fileName!!)
            // The buffer is sized by available() and filled with a single read.
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            String(buffer, Charsets.UTF_8)
        } catch (exception: Throwable) {
            // MessageThunk supplies the log text, naming the file, when Logger invokes it.
            Logger.logError("FileHelper", exception, MessageThunk(fileName, 0))
            null
        }
    }
}
