/*
 * Holds the title, definition text, icon and preview image of one definition row, plus the Title
 * assigned to it. When the holder is built, it registers the preview image with the Glide preload
 * size provider. Taps on the title and definition text go through DefinitionPreviewClickListener,
 * which sends the Title's id to the selection function. The icon gets its own ClickListener with
 * kind 4.
 */
package app.dispatch

import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.sylerel.medical.app.data.models.Title
import app.imagesearch2.ClickListener
import app.mainscreen.CategorySelectFunction
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class DefinitionPreviewViewHolder(view: ConstraintLayout, preloadSizeProvider: ViewPreloadSizeProvider<*>, clickItem: CategorySelectFunction) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = view.findViewById(R.id.textTitle)
    val definitionView: TextView = view.findViewById(R.id.textDefinition)
    val imageView: ImageView = view.findViewById(R.id.imageViewTitleList)
    val previewView: ImageView = view.findViewById(R.id.imgPreview)

    /**
     * Null until a row is assigned; a tap on either text view before then throws in the listener.
     */
    var title: Title? = null

    override fun toString(): String {
        return super.toString() + " '" + titleView.text + "'"
    }

    init {
        preloadSizeProvider.setView(previewView)
        titleView.setOnClickListener(DefinitionPreviewClickListener(clickItem, this, 0))
        definitionView.setOnClickListener(DefinitionPreviewClickListener(clickItem, this, 1))
        imageView.setOnClickListener(ClickListener(this, 4))
    }
}
