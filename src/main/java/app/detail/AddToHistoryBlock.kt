/*
 * A coroutine block for the detail screen that first sets the activity's currentUrl and then
 * writes the url to history. It requires that dbHelperHolder holds a RefContentDbHelper, because
 * the cast throws otherwise.
 */
package app.detail

import app.database.fts.RefContentDbHelper
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.Detail
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Marks the opened term as the page's current url and records it in the history.
 */
internal class AddToHistoryBlock(
    private val detail: Detail,
    private val activity: DetailActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // An empty url leaves both currentUrl and the history untouched.
        if (detail.url.isEmpty()) return
        activity.currentUrl = detail.url
        (MyApplication.instance.dbHelperHolder.get() as RefContentDbHelper).addToHistory(detail.url)
    }
}
