/*
 * Sealed history state; LoadingState is a single shared object.
 */
package app.recognition.list

/** State of the recognition history list. */
sealed class UiState

object LoadingState : UiState()
