/*
 * A suspend block that, whatever scope it is given, sets the activity's header image view to GONE
 * so it takes no layout space.
 */
package app.detail

import android.view.View
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Hides the header image of a term that has none.
 */
internal class HideHeaderImageBlock(private val activity: DetailActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.imageView.visibility = View.GONE
    }
}
