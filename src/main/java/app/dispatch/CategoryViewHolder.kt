/*
 * Holds the title text and preview image of one category row in a RecyclerView list, along with
 * the CategoryInfo last assigned to it, which stays null until set. When the holder is built, it
 * registers the preview image with the Glide preload size provider. It also attaches a
 * CategoryClickListener to the preview and to the title, each built with this holder and the
 * selection function.
 */
package app.dispatch

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.sylerel.medical.app.data.models.CategoryInfo
import app.mainscreen.CategorySelectFunction
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class CategoryViewHolder(view: FrameLayout, preloadSizeProvider: ViewPreloadSizeProvider<*>, clickItem: CategorySelectFunction) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = view.findViewById(R.id.textTitle)
    val previewView: ImageView = view.findViewById(R.id.imgPreview)

    var category: CategoryInfo? = null

    override fun toString(): String {
        return super.toString() + " '" + titleView.text + "'"
    }

    init {
        preloadSizeProvider.setView(previewView)
        previewView.setOnClickListener(CategoryClickListener(this, clickItem, 0))
        titleView.setOnClickListener(CategoryClickListener(this, clickItem, 1))
    }
}
