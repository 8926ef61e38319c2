/*
 * Holds one question row's view together with both click callbacks. The adapter passes this holder
 * to every ItemClickListener.
 */
package app.qa2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import markdown.MarkdownRenderer

class QaViewHolder(
    itemView: View,
    val onItemClick: ClickCallback,
    val onDeleteClick: ClickCallback,
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Each holder creates its own renderer from the row's context.
     */
    val markdownRenderer = MarkdownRenderer(itemView.context)

}
