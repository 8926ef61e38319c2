/*
 * Shows a list of Title results in a RecyclerView. Each row is inflated as a ResultViewHolder,
 * gets a Glide-loaded image and a link-styled name, and is given an ItemClickListener for its
 * Title.
 */
package app.imagesearch2

import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.sylerel.medical.app.data.models.Title
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class ResultsAdapter(private val results: ArrayList<Title>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        var lastItemId: Long = 0
    }

    override fun getItemCount(): Int = results.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val title = results[position]
        // This cast relies on onCreateViewHolder, which only ever builds ResultViewHolder
        // instances.
        val viewHolder = (holder as ResultViewHolder)

        with(viewHolder.imageView) {
            visibility = View.VISIBLE
            // Clearing the image first stops a recycled row from showing the previous title's
            // picture until Glide finishes loading.
            setImageDrawable(null)
            // TextUtils.isEmpty treats both null and "" as empty, so either value falls back to
            // the appbar_image drawable.
            if (!TextUtils.isEmpty(title.previewUrl)) Glide.with(context)
                .load(title.previewUrl)
                .into(this)
            else Glide.with(context)
                .load(R.drawable.appbar_image)
                .into(this)
        }

        // Wrapping the name in an anchor makes Html.fromHtml style it as a link, and any markup
        // inside the name is parsed as HTML too.
        val htmlMarkup = "<a href=''>${title.name}</a>"
        val styledText = Html.fromHtml(htmlMarkup)
        viewHolder.titleView.text = styledText

        viewHolder.itemView.setOnClickListener(ItemClickListener(title, 0))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return ResultViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.search_by_image_result_item,
                    parent,
                    false,
                ),
        )
    }
}
