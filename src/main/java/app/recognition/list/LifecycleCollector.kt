/*
 * Drives the list screen's views from the view model's recognitionsState while the fragment's view
 * is resumed. A LoadingState shows only the progress indicator. A Success shows the list and
 * submits its items to the adapter; once the adapter has applied them, it scrolls to the top if
 * the item count changed. An empty Success also reveals the content area with the empty-list text.
 */
package app.recognition.list

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.list_recognitions.ListFragment
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import java.util.Objects
import kotlinx.coroutines.flow.collectLatest
import app.util.Logger
import app.ui.binding.content
import app.ui.binding.emptyText
import app.ui.binding.progress

class LifecycleCollector(private val fragment: ListFragment) {

    suspend fun collect() {
        // repeatOnLifecycle starts collecting each time the view reaches RESUMED and cancels when
        // it drops below, so collect() stays suspended until the view lifecycle is destroyed.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            fragment.viewModel
                .recognitionsState
                .collectLatest { state ->
                    // Builds the state's debug text only when debug logging is enabled.
                    if (Logger.isLoggable(3))
                        Objects.toString(state)
                    when (val sv = state) {
                        is LoadingState -> {
                            // binding is dereferenced with !!, so it must be non-null whenever the
                            // view is resumed.
                            val binding = fragment.binding!!
                            binding.recyclerView.visibility = View.GONE
                            binding.content.visibility = View.GONE
                            binding.progress.visibility = View.VISIBLE
                        }

                        is Success -> {
                            val binding = fragment.binding!!
                            binding.recyclerView.visibility = View.VISIBLE
                            binding.progress.visibility = View.GONE
                            binding.content.visibility = View.GONE

                            val adapter = fragment.adapter
                            // This is the size before submission. For example, 3 items replaced by
                            // 4 scroll to position 0 in the commit callback, while 3 items
                            // replaced by 3 do not.
                            var size = adapter?.currentList?.size ?: 0

                            adapter?.submitList(sv.dalriDexTitleList) {
                                scrollToTopIfSizeChanged(size)
                            }
                            if (sv.dalriDexTitleList.isEmpty()) {
                                binding.content.visibility = View.VISIBLE
                                binding.emptyText.text = fragment.getString(R.string.search_by_image_v2_empty_recognition_list_desc)

                            }
                        }
                    }
                }
        }
    }

    private fun scrollToTopIfSizeChanged(size: Int) {
        if (fragment.adapter?.currentList?.size != size)
        {
            val recyclerView = fragment.binding?.recyclerView
            recyclerView?.scrollToPosition(0)
        }
    }
}
