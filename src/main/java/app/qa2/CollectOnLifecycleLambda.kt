/*
 * Drives the question detail screen from the view model's state while the fragment's view is at
 * least STARTED. Each time the view reaches STARTED, it starts an answer load for the fragment's
 * questionId and collects state changes. Loading shows only the progress bar. An error shows its
 * message in the content area. Success fills in the title, rendered answer and citation list, then
 * shows the action area.
 */
package app.qa2

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import app.format.DateFormatter
import app.premium.ButtonClickListener
import com.sylerel.medical.app.ui.features.qa_service.ui.QADetailFragment
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import com.sylerel.medical.app.data.databases.RepoItems
import app.ui.binding.actionLayout
import app.ui.binding.contentLayout
import app.ui.binding.progress
import app.ui.binding.retryButton
import app.ui.binding.statusText
import app.ui.binding.subtitleText
import app.ui.binding.titleText

class CollectOnLifecycleLambda(private val fragment: QADetailFragment) {
    suspend operator fun invoke() {
        // The block runs again on every return to STARTED and is cancelled when the view drops
        // below STARTED.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {

            val viewModel = fragment.viewModel.value
            val questionId = fragment.questionId

            // The load runs in viewModelScope, so it is not cancelled with this block. Each
            // re-entry into STARTED starts another load.
            viewModel.viewModelScope.launch {
                AnswerLoader(viewModel, questionId).invoke()
            }

            // collectLatest cancels the handler for the previous state when a new one arrives,
            // including an IO lookup that is still running in the success branch.
            viewModel.state.collectLatest { state ->
                when (state) {
                    is LoadingState -> {
                        // binding!! throws NullPointerException if the view binding is null at
                        // this point.
                        fragment.binding!!.apply {
                            actionLayout.visibility = View.GONE
                            contentLayout.visibility = View.GONE
                            progress.visibility = View.VISIBLE
                        }
                    }

                    is ErrorState -> {
                        fragment.binding!!.apply {
                            actionLayout.visibility = View.GONE
                            progress.visibility = View.GONE

                            // The error branch shows the message in statusText and keeps the
                            // action buttons hidden.
                            statusText.text = state.message
                            contentLayout.visibility = View.VISIBLE
                        }
                    }

                    is SuccessState -> {
                        fragment.binding!!.apply {
                            progress.visibility = View.GONE
                            contentLayout.visibility = View.GONE

                            // The formatted date is not shown on screen; it is only handed to the
                            // retry button's listener.
                            val date =
                                DateFormatter.formatDate(state.qaData.question.date)

                            titleText.text = state.qaData.question.question
                            subtitleText.text =
                                fragment.markdownRenderer.value.render(
                                    state.qaData.question.answer ?: ""
                                )

                            val citationsAdapter =
                                fragment.citationsAdapter
                                    ?: throw UninitializedPropertyAccessException("lateinit property citationsAdapter has not been initialized")
                            citationsAdapter.citations.clear()
                            // Each citation is turned into a Title on the IO dispatcher by looking
                            // it up with getTitleByEntityId. Its definition is set to the
                            // citation's text, and the mapped list keeps the order of the
                            // citations.
                            citationsAdapter.citations.addAll(withContext(Dispatchers.IO) {
                                state.qaData.citations.map { citation ->
                                    RepoItems.getTitleByEntityId(citation.entityId).apply { definition = citation.text }
                                }
                            })
                            // The whole list is replaced, so the adapter is told that everything
                            // changed.
                            citationsAdapter.notifyDataSetChanged()

                            // The listener receives the success state, the fragment and the
                            // formatted date.
                            retryButton.setOnClickListener(
                                ButtonClickListener(
                                    state,
                                    fragment,
                                    date
                                )
                            )

                            actionLayout.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }
}
