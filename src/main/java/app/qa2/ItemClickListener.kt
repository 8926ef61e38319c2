/*
 * Sends a row click to the holder's open or delete handler.
 */
package app.qa2

import android.view.View
import app.qa.QaWithCitation

/** Row clicks of the question list: kind 0 opens the row, 1 deletes it. */
class ItemClickListener(private val holder: QaViewHolder, private val qa: QaWithCitation, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // Every kind except 0, not only 1, reaches the delete handler.
        if (kind == 0) holder.onItemClick(qa) else holder.onDeleteClick(qa)
    }
}
