/*
 * Shows one question's detail, with the question, its answer, a citation list, a share button, and
 * progress and error areas, for the questionId read from the navigation arguments. onCreateView
 * inflates and checks the layout, then builds the binding and an empty citation adapter.
 * onViewCreated attaches that adapter to the list and runs CollectOnLifecycleLambda in the view's
 * lifecycle scope. While the fragment is registered on the event bus, from onResume to onStop, two
 * sticky-event handlers run: one shows ads once the fragment is started, and the other opens
 * DetailActivity for an entity id.
 */
package com.sylerel.medical.app.ui.features.qa_service.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import app.ui.binding.ContentStateBinding
import app.ui.binding.searchResultsList

import com.sylerel.medical.app.events.EventLaunchAds
import com.sylerel.medical.app.events.EventLaunchDetailByEntityId
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

import bus.EventBusHelper

import kotlinx.coroutines.launch

import app.util.Logger

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import androidx.lifecycle.ViewModelProvider
import app.qa2.CitationAdapter
import app.qa2.CollectOnLifecycleLambda
import app.qa2.QADetailSupplier
import app.qa2.ShowAdsOnMainLambda
import markdown.MarkdownRenderer
import app.qa2.QADetailFragmentArgs
import app.qa2.QuestionViewModel

class QADetailFragment : Fragment() {

    var binding: ContentStateBinding? = null

    /**
     * Stays 0 until onCreate reads it from the arguments.
     */
    var questionId: Int = 0

    /**
     * It is created in onCreateView with an empty list and attached to the RecyclerView in
     * onViewCreated.
     */
    var citationsAdapter: CitationAdapter? = null

    /**
     * The view model is built on first access of .value, using the factory returned by
     * QADetailSupplier for this fragment, and it is owned by the fragment.
     */
    val viewModel: Lazy<QuestionViewModel> = viewModels {
        QADetailSupplier(this, 0)() as ViewModelProvider.Factory
    }

    /**
     * Being lazy, it calls requireContext only on first use, which must come after the fragment is
     * attached.
     */
    val markdownRenderer = lazy { MarkdownRenderer(requireContext()) }

    /**
     * With sticky = true, the last posted event is delivered as soon as the fragment registers; it
     * arrives on a background thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    fun eventEventLaunchAds(event: EventLaunchAds) {
        Logger.isLoggable(Log.DEBUG)
        // The sticky event is removed right away, so a later registration does not show the ads
        // again.
        EventBusHelper.getBus().removeStickyEvent(
            EventLaunchAds::class.java
        )

        // The ad display is deferred until the fragment is at least started.
        lifecycleScope.launchWhenStarted {
            ShowAdsOnMainLambda(this@QADetailFragment, event)()
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    fun eventEventLaunchDetailByEntityId(event: EventLaunchDetailByEntityId) {
        Logger.isLoggable(Log.DEBUG)
        // The event is removed before the launch, so the next registration does not reopen the
        // detail screen.
        EventBusHelper.getBus().removeStickyEvent(
            EventLaunchDetailByEntityId::class.java
        )
        val intent = Intent(requireContext(), DetailActivity::class.java)
        // DetailActivity receives the entity id under "item_id".
        intent.putExtra("item_id", event.entityId)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments.
        questionId = QADetailFragmentArgs.fromBundle(requireArguments()).questionId
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is checked in a fixed order, and citationsDescription is checked for presence
        // only and is not kept in the binding.
        val view = inflater.inflate(R.layout.qa_qa_detail, container, false)
        // Binds the required child views; the first missing one is reported by name
        var missingId = R.id.citationsDescription
        if (ViewBindings.findChildViewById<TextView>(view, R.id.citationsDescription) != null) {
            missingId = R.id.layoutError
            val layoutError = ViewBindings.findChildViewById<LinearLayout>(view, R.id.layoutError)
            if (layoutError != null) {
                missingId = R.id.progressBar
                val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progressBar)
                if (progressBar != null) {
                    missingId = R.id.question
                    val question = ViewBindings.findChildViewById<TextView>(view, R.id.question)
                    if (question != null) {
                        missingId = R.id.result
                        val result = ViewBindings.findChildViewById<TextView>(view, R.id.result)
                        if (result != null) {
                            missingId = R.id.resultScrollContainer
                            val resultScrollContainer =
                                ViewBindings.findChildViewById<LinearLayout>(view, R.id.resultScrollContainer)
                            if (resultScrollContainer != null) {
                                missingId = R.id.search_results_list
                                val searchResultsList =
                                    ViewBindings.findChildViewById<RecyclerView>(view, R.id.search_results_list)
                                if (searchResultsList != null) {
                                    missingId = R.id.share_button
                                    val shareButton = ViewBindings.findChildViewById<Button>(view, R.id.share_button)
                                    if (shareButton != null) {
                                        missingId = R.id.textViewError
                                        val textViewError =
                                            ViewBindings.findChildViewById<TextView>(view, R.id.textViewError)
                                        if (textViewError != null) {
                                            // The root must be a FrameLayout, or this cast throws.
                                            binding = ContentStateBinding(
                                                view as FrameLayout, layoutError, progressBar, question, result,
                                                resultScrollContainer, searchResultsList, shareButton, textViewError
                                            )
                                            // The adapter starts with an empty ArrayList, and
                                            // onViewCreated attaches it to the list.
                                            citationsAdapter = CitationAdapter(ArrayList())
                                            return binding!!.root
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The views are gone at this point, so any binding!! access until the next onCreateView
        // would throw.
        binding = null
    }


    override fun onResume() {
        super.onResume()
        // Registering delivers any pending sticky events to both handlers, and onStop ends
        // delivery while the fragment is not visible.
        EventBusHelper.register(this)

    }

    override fun onStop() {
        super.onStop()
        EventBusHelper.unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view lifecycle scope cancels this collection when the view is destroyed, not when
        // the fragment is.
        viewLifecycleOwner.lifecycleScope.launch {
            CollectOnLifecycleLambda(this@QADetailFragment)()
        }

        // binding!! holds here because onViewCreated only runs after onCreateView has returned the
        // bound root.
        binding!!.searchResultsList.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = citationsAdapter
        }
    }
}
