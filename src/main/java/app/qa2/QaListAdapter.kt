/*
 * Shows a list of QaWithCitation entries through DiffUtil-backed ListAdapter updates. Each row
 * shows the question text, its formatted date and a markdown-rendered answer. Each bind wires both
 * the row and its delete button to an ItemClickListener carrying the holder, the entry and a
 * selector constant. The holder keeps both callbacks and the markdown renderer.
 */
package app.qa2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import app.format.DateFormatter
import app.qa.QaWithCitation
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class QaListAdapter(
    val onItemClick: ClickCallback,
    val onDeleteClick: ClickCallback,
) : ListAdapter<QaWithCitation, QaViewHolder>(QaDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QaViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.qa_list_questions_item_question, parent, false)

        return QaViewHolder(view, onItemClick, onDeleteClick)
    }

    override fun onBindViewHolder(holder: QaViewHolder, position: Int) {
        // The qa label lets the inner apply on itemView still refer to the bound entry.
        getItem(position).apply qa@{
            holder.itemView.apply {
                findViewById<TextView>(R.id.textViewQADescription).text = question.question
                findViewById<TextView>(R.id.textViewQADate).text = DateFormatter.formatDate(question.date)
                // A question without an answer renders an empty string, so a recycled row never
                // keeps the previous row's summary.
                findViewById<TextView>(R.id.textViewQASummary).text = holder.markdownRenderer.render(question.answer ?: "")

                // Listeners are replaced on every bind, so a recycled view always points at its
                // current entry.
                setOnClickListener(
                    ItemClickListener(
                        holder,
                        this@qa,
                        Companion.CLICK_CALLBACK,
                    )
                )
                findViewById<View>(R.id.buttonDelete).setOnClickListener(
                    ItemClickListener(
                        holder,
                        this@qa,
                        Companion.DELETE_CALLBACK,
                    )
                )
            }
        }
    }

    /**
     * Only the distinct values matter: 0 marks the row listener and 1 marks the delete-button
     * listener.
     */
    companion object {
        private const val CLICK_CALLBACK = 0
        private const val DELETE_CALLBACK = 1
    }
}
