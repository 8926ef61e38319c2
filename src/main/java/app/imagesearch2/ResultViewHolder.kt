/*
 * Holds the image and title views of one result row, looked up once when the holder is created.
 */
package app.imagesearch2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The !! makes a layout that lacks this id fail as soon as the holder is built.
     */
    val imageView = itemView.findViewById<ImageView>(R.id.card_image)!!
    val titleView = itemView.findViewById<TextView>(R.id.card_title)!!
}
