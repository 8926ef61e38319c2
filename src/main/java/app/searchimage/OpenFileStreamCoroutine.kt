/*
 * Opens a FileOutputStream on the given file, which truncates any existing content; the scope
 * argument is never used.
 */
package app.searchimage

import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.io.FileOutputStream

class OpenFileStreamCoroutine(
    private val file: File
) : suspend (CoroutineScope) -> FileOutputStream {
    override suspend fun invoke(scope: CoroutineScope): FileOutputStream {
        return FileOutputStream(file)
    }
}
