/*
 * Keeps the question list screen in step with the view model's UI state while the fragment's view
 * is started. Each state sets the visibility of the progress indicator, the message area and the
 * list. Errors show their message, and an empty success result shows a fixed description.
 */
package app.qa2

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.sylerel.medical.app.ui.features.qa_service.ui.QAListFragment
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.flow.collectLatest
import app.ui.binding.content
import app.ui.binding.emptyText
import app.ui.binding.progress

class QaListLifecycleCollector(private val fragment: QAListFragment) {
    suspend fun collect() {
        val lifecycleOwner = fragment.viewLifecycleOwner
        // repeatOnLifecycle restarts the block each time the view reaches STARTED, cancels it when
        // the view drops below, and returns only once the lifecycle is destroyed, so collect must
        // run in its own coroutine.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Throws ClassCastException if the view model is not a QAListViewModel.
            val state = fragment.viewModel.value.uiState
            // collectLatest cancels handling of an older state when a newer one arrives; these
            // handlers do not suspend, so each one finishes.
            state.collectLatest { data ->
                when (data) {
                    InitialState, Loading -> {
                        fragment.binding!!.recyclerView.visibility = View.GONE
                        fragment.binding!!.content.visibility = View.GONE
                        fragment.binding!!.progress.visibility = View.VISIBLE
                    }
                    is ErrorResult -> {
                        fragment.binding!!.recyclerView.visibility = View.GONE
                        fragment.binding!!.progress.visibility = View.GONE
                        fragment.binding!!.emptyText.text = data.message
                        fragment.binding!!.content.visibility = View.VISIBLE
                    }
                    is SuccessResult -> {
                        fragment.binding!!.progress.visibility = View.GONE
                        // content is hidden here and shown again below only when the list is
                        // empty, so zero questions leaves the empty list visible together with the
                        // empty-list message.
                        fragment.binding!!.content.visibility = View.GONE
                        fragment.binding!!.recyclerView.visibility = View.VISIBLE
                        // If adapter is null the list is not submitted, but the visibility changes
                        // still apply.
                        fragment.adapter?.submitList(data.questionsWithAnswers)
                        if (data.questionsWithAnswers.isEmpty()) {
                            fragment.binding!!.content.visibility = View.VISIBLE
                            fragment.binding!!.emptyText.text = fragment.getString(R.string.question_answer_empty_question_list_desc)
                        }
                    }
                }
            }
        }
    }
}
