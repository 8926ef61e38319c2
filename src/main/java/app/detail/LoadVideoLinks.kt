package app.detail

import app.util.Logger
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.databases.RepoItems
import com.sylerel.medical.app.data.models.Detail
import kotlinx.coroutines.flow.update

/**
 * Publishes the Detail built from the bundle, then its video links. A failure is only logged, and
 * earlier values stay.
 */
suspend fun loadVideoLinks(bundle: android.os.Bundle, viewModel: app.detail.DetailViewModel) {
    try {
        val detail = Detail(MyApplication.appContext, bundle)
        // Set before the video query, so the content can show while videos load.
        viewModel._detail.update { detail }
        // load videos
        val videos =
            RepoItems.getListVideoLinks(detail.getId())
        viewModel._videoLinks.emit(videos)
    } catch (e: java.lang.Exception) {
        Logger.logError("DetailViewModel", e) { "Loading failed" }
    }
}
