/*
 * Screen state holding the loaded image's URI as a plain string.
 */
package app.imagesearch

data class ImageLoadedState(val imageUri: String) : UiState() {
    override fun toString(): String = "ImageLoaded(imageUri=$imageUri)"
}
