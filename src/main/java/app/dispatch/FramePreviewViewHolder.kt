/*
 * Holds a framed row with a title, an icon and a preview image, plus the Title assigned to it.
 * When the holder is built, it registers the preview with the Glide preload size provider. Icon
 * taps go to ClickListener with kind 5. Taps on the preview and the title go to
 * FramePreviewClickListener, which passes the Title's id to the selection function.
 */
package app.dispatch

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.sylerel.medical.app.data.models.Title
import app.imagesearch2.ClickListener
import app.mainscreen.CategorySelectFunction
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class FramePreviewViewHolder(view: FrameLayout, preloadSizeProvider: ViewPreloadSizeProvider<*>, clickItem: CategorySelectFunction) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = view.findViewById(R.id.textTitle)
    val imageView: ImageView = view.findViewById(R.id.imageViewTitleList)
    val previewView: ImageView = view.findViewById(R.id.imgPreview)

    /**
     * Null until assigned; tapping the preview or title before then throws in the listener.
     */
    var title: Title? = null

    override fun toString(): String {
        return super.toString() + " '" + titleView.text + "'"
    }

    init {
        preloadSizeProvider.setView(previewView)
        imageView.setOnClickListener(ClickListener(this, 5))
        previewView.setOnClickListener(FramePreviewClickListener(clickItem, this, 0))
        titleView.setOnClickListener(FramePreviewClickListener(clickItem, this, 1))
    }
}
