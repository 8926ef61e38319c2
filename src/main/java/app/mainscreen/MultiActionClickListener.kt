package app.mainscreen

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.sylerel.medical.app.data.databases.RepoItems
import com.sylerel.medical.app.data.models.Detail
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import app.ui.binding.FormScreenBinding
import app.dispatch.CallbackDispatcher
import app.dispatch.IdType
import app.dispatch.TermViewHolder
import app.dispatch.TitleViewHolder
import app.language2.ErrorDialogLauncher
import app.language2.OfflineImagesDialog
import app.qa2.SubmitQuestion
import app.state.ErrorState
import app.util.DebouncedLauncher
import app.imagesearch.LazyInitializer2

/**
 * Kind decides the types of first and second. Each branch casts them and throws ClassCastException
 * on a mismatch.
 */
class MultiActionClickListener(
    private val first: Any,
    private val second: Any,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // Shows the download error with retry and close buttons.
                val message = (second as DownloadFeatureError).message
                val c = first as BaseActivity
                val builder = AlertDialog.Builder(c)
                builder.setTitle(R.string.error)
                builder.setMessage(message)
                builder.setPositiveButton(
                    R.string.fulltext_search_chip_by_fulltext_error_retry_dialog,
                    DialogClickHandler(c, 0)
                )
                builder.setNegativeButton(
                    R.string.fulltext_search_chip_by_fulltext_error_close_dialog,
                    DismissDialogListener(0)
                )
                val dialog = builder.create()
                dialog.show()
            }

            1 -> {
                val title = (second as TitleViewHolder).title!!
                val id = title.id
                (first as CategorySelectFunction).invoke(IdType(id))
            }

            2 -> {
                val id = (first as TermViewHolder).boundItem!!.id
                // Only positive ids are removed from watch-later; zero or negative ids do nothing.
                if (id > 0) {
                    RepoItems.removeWatchLater(
                        id,
                        LazyInitializer2(second as ConstraintLayout, 4),
                        CallbackDispatcher(second, 0)
                    )
                }
            }

            3 -> {
                val c = first as OfflineImagesDialog
                val state = second as ErrorState
                // The dialog launch waits until the fragment's view lifecycle is resumed.
                c.viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                    ErrorDialogLauncher(c, state)
                }
            }

            4 -> {
                val viewHolder = first as RecyclerView.ViewHolder
                val eventHook = second as a2.a_2
                val fastAdapter = viewHolder.itemView.getTag(R.id.fastadapter_item_adapter) as? W1.e
                // Does nothing when the view is not bound to an adapter.
                if (fastAdapter == null) return
                val position = viewHolder.adapterPosition
                // Does nothing once the holder has no adapter position, e.g. while it is being
                // removed.
                if (position == RecyclerView.NO_POSITION) return
                val item = viewHolder.itemView?.getTag(R.id.fastadapter_item) as? W1.j_2
                if (item != null) {
                    eventHook as W1.b
                    // Every registered hook gets the click before the adapter's own click
                    // callback, and only when an item adapter exists at that position.
                    val itemAdapter = fastAdapter.c(position)
                    if (itemAdapter != null) {
                        for (hook in fastAdapter.n.values) {
                            hook.b(v, position, fastAdapter, item)
                        }
                        fastAdapter.q?.invoke(v, itemAdapter, item, position)
                    }
                }
            }

            5 -> {
                Snackbar.a(first as Snackbar, second as View.OnClickListener, v)
            }

            6 -> {
                // Hands the detail id to the debounced launcher.
                val id = (second as Detail).id
                (first as DebouncedLauncher).invoke(id)
            }


            else -> {
                val c = first as QAFragmentAddQuestion
                val view = c.view
                // Hides the keyboard only while the fragment still has a view.
                if (view != null) {
                    val imm =
                        c.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                }
                val binding = second as FormScreenBinding
                // Submission waits until the fragment is at least started.
                c.lifecycleScope.launchWhenStarted {
                    SubmitQuestion(binding, c)
                }
            }
        }
    }
}
