/*
 * Holds the views of one list row, which shows a title, a definition and a preview image, and
 * wires their click handlers once in the constructor. Title clicks go to an ItemClickListener with
 * action 0 and definition clicks with action 1. The remove icon uses a MultiActionClickListener
 * with action 2, and each listener is given this holder.
 */
package app.dispatch

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.detail.LinkInfo
import app.mainscreen.CategorySelectFunction
import app.mainscreen.MultiActionClickListener
import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class TermViewHolder(view: ConstraintLayout, preloadSizeProvider: ViewPreloadSizeProvider<LinkInfo>, clickItem: CategorySelectFunction) : RecyclerView.ViewHolder(view) {

    var boundItem: LinkInfo? = null
    val titleView: TextView = itemView.findViewById(R.id.textTitle)
    val definitionView: TextView = itemView.findViewById(R.id.textDefinition)
    val previewImage: ImageView = itemView.findViewById(R.id.imgPreview)

    init {
        val removeButton: ImageView = itemView.findViewById(R.id.imgRemoveFromWatchList)
        // Preload sizes are measured from the preview image view.
        preloadSizeProvider.setView(previewImage)
        titleView.setOnClickListener(ItemClickListener(clickItem, this, 0))
        definitionView.setOnClickListener(ItemClickListener(clickItem, this, 1))
        removeButton.setOnClickListener(MultiActionClickListener(this, view, 2))
    }

    override fun toString(): String {
        return "${super.toString()} '${titleView.text}'"
    }

}
