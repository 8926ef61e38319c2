/*
 * Shows recognition results as RecyclerView rows. Each row is inflated into a holder that caches
 * its views, then filled with the result's description, a formatted creation date and an image
 * loaded through Glide. Taps on the row and on its delete button are wired on every bind. Each
 * listener gets the holder, the current item and a code. Row identity and change detection come
 * from the diff callback given to ListAdapter, so the list changes by submitting a new list.
 */
package app.recognition.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.sylerel.medical.app.application.MyApplication
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

import recognition.RecognitionResult

class RecognitionItemAdapter(
    val onItemClick: ListFragmentHandler,
    val onDeleteClick: ListFragmentHandler
) : ListAdapter<RecognitionResult, RecyclerView.ViewHolder>(RecognitionItemDiffCallback()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing the parent with attachToRoot false lets the layout params from the XML apply,
        // while RecyclerView adds the view itself.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.ir_list_recognition_item_list, parent, false)
        return RecognitionItemViewHolder(view, onItemClick, onDeleteClick)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RecognitionItemViewHolder).apply {
            // Reads from the list last submitted to ListAdapter.
            val currentItem = getItem(position)

            descriptionView.text = currentItem.description
            // The date fills a format argument of a string resource through the app-wide helper.
            dateView.text = MyApplication.helper.formatText(R.string.search_by_image_v2_text_created_at, currentItem.date)

            imageView.run {
                val uri = currentItem.imageUrl
                if (uri != null) {
                    Glide
                        .with(itemView.context)
                        .load(uri)
                        .placeholder(R.drawable.appbar_image)
                        .into(this)
                } else {
                    // Recycled holders may still show or load the previous row's picture, so its
                    // load is cleared and rows without an image get the default picture explicitly.
                    Glide.with(itemView.context).clear(this)
                    setImageResource(R.drawable.appbar_image)
                }
            }

            // 0: item click, 1: delete click
            itemView.setOnClickListener(RecognitionItemClickListener(this, currentItem, 0))
            // Listeners are replaced on every bind, so a recycled row reports the item it shows
            // now, not the one it was created for.
            itemView.findViewById<View>(R.id.buttonDelete).setOnClickListener(RecognitionItemClickListener(this, currentItem, 1))
        }
    }
}
