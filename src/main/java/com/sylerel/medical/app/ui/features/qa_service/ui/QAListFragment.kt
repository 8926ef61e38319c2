/*
 * Shows the question list in a RecyclerView inside a loading layout whose views are gathered into
 * ListLoadingBinding. The view model comes from a factory given a new repository, and the adapter
 * receives two QaListCallback instances. A collector bound to the view lifecycle drives the list.
 * Binding and adapter exist only between onCreateView and onDestroyView.
 */
package com.sylerel.medical.app.ui.features.qa_service.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import androidx.recyclerview.widget.LinearLayoutManager
import app.qa.QaWithCitationsRepository
import app.qa2.QAListViewModel
import app.qa2.QAListViewModelFactory
import app.qa2.QaListAdapter
import app.qa2.QaListCallback
import app.qa2.QaListLifecycleCollector
import app.ui.binding.ListLoadingBinding
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.launch

/**
 * The stored questions of the current language, newest first.
 */
class QAListFragment : Fragment() {
    var binding: ListLoadingBinding? = null
    var adapter: QaListAdapter? = null
    val viewModel: Lazy<QAListViewModel> = viewModels { QAListViewModelFactory(QaWithCitationsRepository.create()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.qa_list_questions, container, false)
        // The layout's root must be a FrameLayout, or the cast below throws ClassCastException.
        binding = ListLoadingBinding(
            view as FrameLayout,
            view.findViewById(R.id.layoutError),
            view.findViewById(R.id.progressBar),
            view.findViewById(R.id.recyclerView),
            view.findViewById(R.id.textViewError),
            0
        )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = QaListAdapter(QaListCallback(this, 0), QaListCallback(this, 1))
        binding!!.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding!!.recyclerView.adapter = adapter
        // Runs in the view lifecycle scope, so collection stops when the view is destroyed and
        // starts again with a new view.
        viewLifecycleOwner.lifecycleScope.launch { QaListLifecycleCollector(this@QAListFragment).collect() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that a fragment kept on the back stack holds no destroyed views; the !! uses
        // above hold only while a view exists.
        binding = null
        adapter = null
    }
}

object QAListFragmentDirections {
    /**
     * Navigates with no arguments to the add-question fragment.
     */
    fun actionAddNewQuestion(): NavDirections = ActionOnlyNavDirections(R.id.action_qaListFragment_to_addQAFragment)
}
