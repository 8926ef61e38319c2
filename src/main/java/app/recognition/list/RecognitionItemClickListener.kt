/*
 * Sends a history row click to the holder's open or delete handler.
 */
package app.recognition.list

import android.view.View
import recognition.RecognitionResult

/** Row clicks of the history: kind 0 opens the row, 1 deletes it. */
class RecognitionItemClickListener(private val holder: RecognitionItemViewHolder, private val item: RecognitionResult, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // Every kind except 0 reaches the delete handler.
        if (kind == 0) holder.onItemClick(item) else holder.onDeleteClick(item)
    }
}
