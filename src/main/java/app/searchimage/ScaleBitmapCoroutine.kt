/*
 * Returns the bitmap resized to exactly targetWidth by targetHeight with filtering on, so a
 * differing aspect ratio stretches the image.
 */
package app.searchimage

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope

class ScaleBitmapCoroutine(
    private val bitmap: Bitmap,
    private val targetWidth: Int,
    private val targetHeight: Int
) : suspend (CoroutineScope) -> Bitmap {
    override suspend fun invoke(scope: CoroutineScope): Bitmap {
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
    }
}
