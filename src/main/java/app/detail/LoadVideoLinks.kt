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
        val context = MyApplication.appContext
        val detail = Detail(context, bundle)
        // load videos; the page still shows when they fail to load
        val videos = try {
            RepoItems.getListVideoLinks(detail.id)
        } catch (e: Exception) {
            Logger.logError("DetailViewModel", e) { "Loading videos failed" }
            emptyList()
        }
        // The page is built with its videos before the Detail is published.
        detail.content = detail.buildHtml(context, videos)
        viewModel._detail.update { detail }
        viewModel._videoLinks.emit(videos)
    } catch (e: java.lang.Exception) {
        Logger.e("DetailViewModel", e) { "Loading failed" }
    }
}
