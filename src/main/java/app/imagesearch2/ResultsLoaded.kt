/*
 * A ProcessingStatus that carries the image Uri together with the results found for it.
 */
package app.imagesearch2

import android.net.Uri

data class ResultsLoaded(val imageUri: Uri, val results: List<Any>) : ProcessingStatus()
