package app.imagesearch

import recognition.RecognitionResponse

data class AnalyzeImageState(val dalriDexUI: RecognitionResponse) : UiState() {
    /**
     * toString reports the class as ImageAnalyze, not AnalyzeImageState.
     */
    override fun toString(): String = "ImageAnalyze(dalriDexUI=$dalriDexUI)"
}
