/*
 * Writes the bitmap to the stream as a JPEG at quality 80 and returns the success flag from
 * compress; the stream is left open.
 */
package app.searchimage

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import java.io.FileOutputStream

class SaveBitmapJpegCoroutine(
    private val bitmap: Bitmap,
    private val stream: FileOutputStream
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
    }
}
