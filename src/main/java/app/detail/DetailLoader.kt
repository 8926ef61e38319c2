package app.detail

import com.sylerel.medical.app.data.models.Detail
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DetailLoader(
    private val detail: Detail,
    private val activity: DetailActivity
) {
    /**
     * Order matters: AddToHistoryBlock finishes on Default before the view update starts on
     * Main.
     */
    suspend fun load() {
        withContext(Dispatchers.Default, AddToHistoryBlock(detail, activity))
        withContext(Dispatchers.Main.immediate) { DetailViewUpdater(detail, activity).update() }
    }
}
