/*
 * Flushes and then closes the given file output stream, as a suspending function that ignores its
 * scope.
 */
package app.searchimage

import kotlinx.coroutines.CoroutineScope
import java.io.FileOutputStream

class CloseStreamCoroutine(
    private val stream: FileOutputStream
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        stream.flush()
        stream.close()
    }
}
