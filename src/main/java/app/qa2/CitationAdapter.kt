/*
 * Binds a list of Title records into RecyclerView rows. onCreateViewHolder inflates the citation
 * item layout into a CitationViewHolder, and onBindViewHolder fills that holder's image, title and
 * text from the Title at the given position and attaches a click listener for that element. The
 * list given to the constructor is read by position, and its size is the item count.
 */
package app.qa2

import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.sylerel.medical.app.data.models.Title
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import app.imagesearch2.ItemClickListener

class CitationAdapter(citations: ArrayList<Title>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        @JvmField
        var nextId: Long = 0
    }

    @JvmField
    val citations = citations

    override fun getItemCount(): Int {

        return citations.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        (holder as CitationViewHolder).apply {
            val element = citations[position]
            image.visibility = View.VISIBLE
            // Clearing the drawable first means a recycled row does not keep the previous item's
            // picture while Glide loads the new one.
            image.setImageDrawable(null)
            // A null or empty previewUrl falls back to the bundled appbar_image drawable.
            if (TextUtils.isEmpty(element.previewUrl)) {
                Glide.with(image.context)
                    .load(R.drawable.appbar_image)
                    .into(image)
            } else {
                Glide.with(image.context)
                    .load(element.previewUrl)
                    .into(image)
            }
            // Wrapping the name in an anchor makes it render with link styling.
            title.text = Html.fromHtml("<a href=''>${element.name}</a>")
            // A null definition shows as empty text.
            text.text = element.definition ?: ""
            itemView.setOnClickListener(ItemClickListener(element, 1))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return LayoutInflater.from(parent.context)
            .inflate(R.layout.qa_citations_item, parent, false).let {
                CitationViewHolder(it)
            }
    }
}
