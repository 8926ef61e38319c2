/*
 * Sealed states of the recognition detail screen: capture, loading and a shown RecognitionDetail.
 */
package app.imagesearch

import recognition.RecognitionDetail

/**
 * Screen state of the recognition detail.
 */
sealed class UiState

/** Nothing chosen yet: offer camera and gallery. */
object PhotoCaptureUIState : UiState()

object LoadingState : UiState()

data class ResultState(val dalriDexUI: RecognitionDetail) : UiState()
