/*
 * Routes each UiState to the fragment's matching render method. The other states are matched by
 * type and passed along with their data.
 */
package app.imagesearch

import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.recognition_screen.DetailFragment

suspend fun DetailFragment.dispatchState(state: UiState) {
    when (state) {
        // This case is an equality check, not a type check, so only that exact value renders the
        // capture view.
        PhotoCaptureUIState -> {
            renderPhotoCapture()
        }

        is LoadingState -> {
            renderLoading()
        }

        is ImageLoadedState -> {
            renderImageLoaded(state)
        }

        is AnalyzeImageState -> {
            renderImageAnalyze(state)
        }

        is ErrorUiState -> {
            renderError(state)
        }

        is ResultState -> {
            renderResult(state)
        }
    }
}
