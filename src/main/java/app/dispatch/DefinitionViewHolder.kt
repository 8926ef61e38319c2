/*
 * Holds the title, definition text and icon of one definition row in a RecyclerView list, plus the
 * Title assigned to it. Taps on either text view go through DefinitionClickListener, which calls
 * the selection function with that Title's id. Taps on the icon go to a separate ClickListener
 * with kind 3.
 */
package app.dispatch

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sylerel.medical.app.data.models.Title
import app.imagesearch2.ClickListener
import app.mainscreen.CategorySelectFunction
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class DefinitionViewHolder(view: RelativeLayout, clickItem: CategorySelectFunction) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = view.findViewById(R.id.textTitle)
    val definitionView: TextView = view.findViewById(R.id.textDefinition)
    val imageView: ImageView = view.findViewById(R.id.imageViewTitleList)
    /**
     * Another name for imageView, not a second view.
     */
    val favoriteImageView get() = imageView

    /**
     * Must be set before the text views are tapped, since the listener dereferences it with !!.
     */
    var title: Title? = null

    override fun toString(): String {
        return super.toString() + " '" + titleView.text + "'"
    }

    init {
        titleView.setOnClickListener(DefinitionClickListener(clickItem, this, 0))
        definitionView.setOnClickListener(DefinitionClickListener(clickItem, this, 1))
        imageView.setOnClickListener(ClickListener(this, 3))
    }
}
