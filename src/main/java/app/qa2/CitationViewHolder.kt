/*
 * Holds one citation row's image and two text views. They are looked up by id once, when the
 * holder is created, so CitationAdapter can fill them on each bind without searching again.
 */
package app.qa2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class CitationViewHolder  : RecyclerView.ViewHolder {

    val image: ImageView
    val title: TextView
    val text: TextView

    constructor(itemView: View) : super(itemView) {
        itemView.findViewById<ImageView>(R.id.card_image).also {
            image = it
        }
        itemView.findViewById<TextView>(R.id.card_title).also {
            title = it
        }
        itemView.findViewById<TextView>(R.id.card_text).also {
            text = it
        }
    }
}
