/*
 * Fetches link info for a URL and posts it, with the URL and article name, as a preview state.
 */
package app.detail

import app.util.Logger
import com.sylerel.medical.app.data.databases.RepoItems

suspend fun loadLinkInfo(
    url: String,
    viewModel: LinkInfoViewModel,
    nameArticleFrom: String
) {
    try {
        val li = RepoItems.getLinkInfo(url)
        viewModel.linkInfo.postValue(LinkPreviewState().apply {
            this.nameArticleFrom = nameArticleFrom
            this.url = url
            this.linkInfo = li
        })
    } catch (e: Exception) {
        // On failure nothing is posted.
        Logger.e("DetailViewModel", e) { "Loading failed" }
    }
}
