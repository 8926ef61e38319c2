/*
 * Holds a plain title row with no preview image: the title text, an icon and the Title assigned to
 * it. Taps on the title go to a MultiActionClickListener built with the selection function, and
 * taps on the icon go to ClickListener with kind 1. Because there is no preview, no preload size
 * provider is involved.
 */
package app.dispatch

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sylerel.medical.app.data.models.Title
import app.imagesearch2.ClickListener
import app.mainscreen.CategorySelectFunction
import app.mainscreen.MultiActionClickListener
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class TitleViewHolder(view: LinearLayout, clickItem: CategorySelectFunction) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = view.findViewById(R.id.textTitle)
    val imageView: ImageView = view.findViewById(R.id.imageViewTitleList)
    /**
     * Another name for imageView, not a second view.
     */
    val favoriteImageView get() = imageView

    var title: Title? = null

    override fun toString(): String {
        return super.toString() + " '" + titleView.text + "'"
    }

    init {
        titleView.setOnClickListener(MultiActionClickListener(clickItem, this, 1))
        imageView.setOnClickListener(ClickListener(this, 1))
    }
}
