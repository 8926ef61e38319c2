/*
 * Records an analytics event, then toggles watch-later for the request id through RepoItems with
 * two callbacks.
 */
package app.detail

import app.imagesearch.DeferredCall
import com.sylerel.medical.app.data.databases.RepoItems
import com.sylerel.medical.app.utils.analytics.TrackerUtils

suspend fun toggleWatchLaterJob(item: LinkInfoBottomSheet, request: LinkInfo) {
  // Nulls are sent as empty strings.
  TrackerUtils.previewLinkAddWatchLater(item.nameArticleFrom ?: "", item.url ?: "")
  RepoItems.toggleWatchLater(
    request.id,
    DeferredCall(item, 15),
    DetailCallback(item, 1)
  )
}
