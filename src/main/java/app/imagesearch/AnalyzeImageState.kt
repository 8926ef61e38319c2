/*
 * Screen state holding a RecognitionDetail, printed under the ImageAnalyze label.
 */
package app.imagesearch

import recognition.RecognitionDetail

data class AnalyzeImageState(val dalriDexUI: RecognitionDetail) : UiState() {
    override fun toString(): String = "ImageAnalyze(dalriDexUI=$dalriDexUI)"
}
