/*
 * Tells DiffUtil how QaWithCitation rows relate. Identity is the question id, and content changes
 * are detected with equals.
 */
package app.qa2

import androidx.recyclerview.widget.DiffUtil
import app.qa.QaWithCitation

class QaDiffCallback : DiffUtil.ItemCallback<QaWithCitation>() {

    override fun areItemsTheSame(
        oldItem: QaWithCitation,
        newItem: QaWithCitation,
    ): Boolean {
        // When two entries share a question id, DiffUtil treats them as one item that may have
        // changed, not as a removal plus an insertion.
        return oldItem.question.id == newItem.question.id
    }

    override fun areContentsTheSame(
        oldItem: QaWithCitation,
        newItem: QaWithCitation,
    ): Boolean {
        return oldItem == newItem
    }
}
