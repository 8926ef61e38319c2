/*
 * Fills the detail screen header once the Detail has no error: the title is rendered from HTML.
 * The header image is then either loaded with Glide and given a click handler, or hidden when
 * there is no image URL. When detail.error is non-empty, nothing on the screen changes.
 */
package app.detail

import android.text.Html
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import app.mainscreen.MultiActionClickListener
import app.ui.view.dpToPx
import app.util.debounce
import com.bumptech.glide.Glide
import com.sylerel.medical.app.data.models.Detail
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DetailViewUpdater(
    private val detail: Detail,
    private val activity: DetailActivity
) {
    suspend fun update() {
        if (detail.error.isEmpty()) {
            // The options menu is rebuilt so it reflects the loaded detail.
            activity.invalidateOptionsMenu()
            activity.label.text = Html.fromHtml(detail.name)
            val imageUrl = detail.mainImage
            if (!TextUtils.isEmpty(imageUrl)) {
                // Glide scales the bitmap to fit within 220 dp converted to pixels and shows the
                // not-found drawable while loading. HeaderPaletteListener receives the load
                // result.
                Glide.with(activity)
                    .asBitmap()
                    .load(imageUrl)
                    .override(220.dpToPx())
                    .fitCenter()
                    .placeholder(R.drawable.ic_image_not_found)
                    .listener(HeaderPaletteListener(activity))
                    .into(activity.imageView)
                // The open-image action is wrapped by debounce with 3000 and the activity's
                // lifecycleScope. MultiActionClickListener then receives it along with the detail
                // and 6.
                val debouncedListener = debounce(3000, activity.lifecycleScope, OpenHeaderImageAction(activity))
                activity.imageView.setOnClickListener(MultiActionClickListener(debouncedListener, detail, 6))
            } else {
                // With no image, HideHeaderImageBlock runs on the main thread, without redispatch
                // if already there.
                withContext(Dispatchers.Main.immediate, HideHeaderImageBlock(activity))
            }
        }
    }
}
