/*
 * A suspend action run on a header image tap; its argument is ignored.
 */
package app.detail

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.util.Logger
import com.sylerel.medical.app.ui.detailscreen.DetailActivity

/**
 * Header image tap: opens the term's image in an image viewer.
 */
internal class OpenHeaderImageAction(private val activity: DetailActivity) : suspend (Any?) -> Unit {
    override suspend fun invoke(id: Any?) {
        val image = activity.viewModelLazy.value.detailFlow.value.mainImage
        // An empty image string means the term has no image, so nothing opens.
        if (image.isEmpty()) return
        try {
            // The string is parsed as a uri; if no viewer matches, the error is logged and the tap
            // is ignored.
            activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(image), "image/*"))
        } catch (e: ActivityNotFoundException) {
            Logger.logError("DetailActivity", e) { "No image viewer" }
        }
    }
}
