/*
 * Rewrites the read-later action url into an x-data url, tracks it with the activity's current
 * url, then has RepoItems toggle it using callbacks built from the activity.
 */
package app.detail

import app.events.LinkClickData
import app.imagesearch.DeferredCall
import com.sylerel.medical.app.data.databases.RepoItems
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import com.sylerel.medical.app.utils.analytics.TrackerUtils

/**
 * Adds or removes the clicked link in the watch later list.
 */
internal class ToggleWatchLaterAction(
    private val linkClickData: LinkClickData,
    private val linkHolder: DetailActivity,
) {
    suspend fun toggle() {
        val actionUrl = linkClickData.actionUrl
        val url = actionUrl.replace("fun:read_later/", "x-data://")
        TrackerUtils.previewLinkAddWatchLater(linkHolder.currentUrl ?: "", url)
        RepoItems.toggleWatchLater(url, DeferredCall(linkHolder, 12), ResultCallback(linkHolder, 1))
    }
}
