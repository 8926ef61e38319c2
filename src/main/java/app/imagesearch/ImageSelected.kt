/*
 * Recognition event carrying the Uri of the image the user picked.
 */
package app.imagesearch

import android.net.Uri


data class ImageSelected(val imageUri: Uri) : RecognitionEvent()
