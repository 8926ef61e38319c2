/*
 * Tells ListAdapter how to compare two lists of results: a matching id means the same row, which
 * may move, and full equality decides whether that row must be bound again.
 */
package app.recognition.list

import androidx.recyclerview.widget.DiffUtil

import recognition.RecognitionResult

class RecognitionItemDiffCallback: DiffUtil.ItemCallback<RecognitionResult>() {
    override fun areItemsTheSame(oldItem: RecognitionResult, newItem: RecognitionResult): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: RecognitionResult, newItem: RecognitionResult): Boolean {
        return oldItem == newItem
    }
}
