/*
 * Holds one result row and looks up its image, description and date views once, at construction,
 * so binding only sets their content. The two handlers are stored on the holder, which the adapter
 * passes to each click listener.
 */
package app.recognition.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class RecognitionItemViewHolder(
    itemView: View,
    val onItemClick: ListFragmentHandler,
    val onDeleteClick: ListFragmentHandler
) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById(R.id.imageView)
    val descriptionView: TextView = itemView.findViewById(R.id.descriptionTextView)
    val dateView: TextView = itemView.findViewById(R.id.dateTextView)
}
