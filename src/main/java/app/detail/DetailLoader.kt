package app.detail

import com.sylerel.medical.app.data.models.Detail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DetailLoader(
    private val detail: Detail,
    private val activity: DetailActivity2
) {
    /**
     * Order matters: RecognitionErrorState finishes on Default before the view update starts on
     * Main.
     */
    suspend fun load() {
        withContext(Dispatchers.Default, RecognitionErrorState(detail, activity))
        withContext(Dispatchers.Main.immediate) { DetailViewUpdater(detail, activity).update() }
    }
}
