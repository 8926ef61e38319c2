/*
 * Shows saved recognitions in a staggered grid whose column count depends on the screen width.
 * onCreateView inflates the layout, checks the four required views and keeps the binding.
 * onViewCreated relies on that binding to build the adapter and set up the RecyclerView, then
 * collects in the view's lifecycle scope. onDestroyView detaches the adapter and drops both
 * references, so the binding and adapter are non-null only between those two callbacks.
 */
package com.sylerel.medical.app.ui.features.search_by_image_v2.ui.list_recognitions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewbinding.ViewBindings
import app.ui.binding.ListLoadingBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.di.AppComponentImpl
import app.di.ViewModelSwitchingProvider
import app.recognition.list.LifecycleCollector
import app.recognition.list.ListFragmentHandler
import com.sylerel.medical.app.application.MyApplication
import app.recognition.list.RecognitionItemAdapter
import app.recognition.list.RecognitionsViewModel
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.launch

class ListFragment : Fragment() {
    var binding: ListLoadingBinding? = null

    /**
     * The view model is created lazily on first access, scoped to this fragment, and reused across
     * configuration changes; the provider's result is cast to RecognitionsViewModel.
     */
    val viewModel: RecognitionsViewModel by viewModels {
        viewModelFactory {
            initializer { ViewModelSwitchingProvider(MyApplication.instance.generatedComponent() as AppComponentImpl, 1).get() as RecognitionsViewModel }
        }
    }

    var adapter: RecognitionItemAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The container supplies layout parameters, and attachment is left to the fragment
        // manager.
        val root = inflater.inflate(R.layout.ir_list_recognition, container, false)
        // Resolve the required views, remembering the first missing one for the error message.
        var missingViewId = R.id.layoutError
        var inflated: ListLoadingBinding? = null
        val layoutError = ViewBindings.findChildViewById<LinearLayout>(root, R.id.layoutError)
        if (layoutError != null) {
            missingViewId = R.id.progressBar
            val progressBar = ViewBindings.findChildViewById<ProgressBar>(root, R.id.progressBar)
            if (progressBar != null) {
                missingViewId = R.id.recyclerView
                val recyclerView = ViewBindings.findChildViewById<RecyclerView>(root, R.id.recyclerView)
                if (recyclerView != null) {
                    missingViewId = R.id.textViewError
                    val textViewError = ViewBindings.findChildViewById<TextView>(root, R.id.textViewError)
                    if (textViewError != null) {
                        inflated = ListLoadingBinding(
                            root as FrameLayout,
                            layoutError,
                            progressBar,
                            recyclerView,
                            textViewError,
                            0,
                        )
                    }
                }
            }
        }
        if (inflated == null) {
            // The message names the first view not found, in the order layoutError, progressBar,
            // recyclerView, textViewError.
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingViewId))
        }

        this.binding = inflated
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clearing the RecyclerView's adapter before dropping references stops the view tree and
        // adapter from holding each other. The !! throws if onCreateView never set the binding.
        binding!!.recyclerView.adapter = null

        adapter = null
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = RecognitionItemAdapter(ListFragmentHandler(this, 0), ListFragmentHandler(this, 1))

        val screenWidth = resources.displayMetrics.widthPixels
        // 300 dp is converted to pixels as the minimum column width.
        val minColumnWidth = 300 * resources.displayMetrics.density

        // On a 1080 px screen at density 2.625, the minimum width is 787.5 px and 1080 / 787.5 ≈
        // 1.37 gives 1 column. At 2560 px and density 2 it is 2560 / 600 ≈ 4.27, giving 4 columns.
        // The coercion keeps at least one column on screens narrower than 300 dp.
        val calculatedSpanCount = (screenWidth / minColumnWidth).toInt().coerceAtLeast(1)

        binding!!.recyclerView.apply {
            layoutManager = StaggeredGridLayoutManager(
                /* spanCount = */ calculatedSpanCount,
                /* orientation = */ StaggeredGridLayoutManager.VERTICAL,
            )
            // Inside apply, a bare `adapter` means RecyclerView.adapter, so the fragment's field
            // is named explicitly.
            adapter = this@ListFragment.adapter
        }

        // Tied to the view lifecycle, so collecting stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            LifecycleCollector(this@ListFragment).collect()
        }
    }
}
