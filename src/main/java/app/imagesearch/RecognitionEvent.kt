package app.imagesearch

/**
 * Events the recognition detail screen sends to its view model.
 */
sealed class RecognitionEvent

/** An error to show instead of the current result. */
data class ShowErrorEvent(val message: String) : RecognitionEvent()

/** Run the recognition of the current row again. */
object RetryEvent : RecognitionEvent()
