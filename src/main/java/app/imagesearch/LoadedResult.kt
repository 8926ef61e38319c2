/*
 * Idle, loading, error with a message, and ready; the object states carry no data.
 */
package app.imagesearch

/**
 * State of one recognition run of the detail screen.
 */
sealed class LoadedResult

object IdleState : LoadedResult()

object LoadingResult : LoadedResult()

data class ErrorState(val message: String) : LoadedResult()

object ReadyState : LoadedResult()
