/*
 * Holds a title row with a preview image and an icon, plus the Title assigned to it. When the
 * holder is built, it registers the preview image with the Glide preload size provider and sends
 * icon taps to ClickListener with kind 2. Taps on the preview go to TitlePreviewClickListener with
 * kind 0, and taps on the title go to it with kind 1; both are built with the selection function
 * and this holder.
 */
package app.dispatch

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.sylerel.medical.app.data.models.Title
import app.imagesearch2.ClickListener
import app.mainscreen.CategorySelectFunction
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class TitlePreviewViewHolder(view: LinearLayout, preloadSizeProvider: ViewPreloadSizeProvider<*>, clickItem: CategorySelectFunction) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = view.findViewById(R.id.textTitle)
    val imageView: ImageView = view.findViewById(R.id.imageViewTitleList)
    val previewView: ImageView = view.findViewById(R.id.imgPreview)

    /**
     * Starts null and stays so until something assigns it.
     */
    var title: Title? = null

    override fun toString(): String {
        return super.toString() + " '" + titleView.text + "'"
    }

    init {
        preloadSizeProvider.setView(previewView)
        imageView.setOnClickListener(ClickListener(this, 2))
        previewView.setOnClickListener(TitlePreviewClickListener(clickItem, this, 0))
        titleView.setOnClickListener(TitlePreviewClickListener(clickItem, this, 1))
    }
}
