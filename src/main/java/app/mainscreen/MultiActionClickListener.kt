/*
 * Dispatches a click to one of several actions chosen by kind. The two constructor arguments are
 * cast to whatever that kind needs. The actions cover an error dialog with retry for the full-text
 * download, category row selection, removal from watch-later, an install error dialog, opening a
 * detail by id, and submitting a question. A mismatched argument throws ClassCastException at
 * click time, not at construction. Kinds 4 and 5, like any unlisted value, reach the
 * question-submitting branch.
 */
package app.mainscreen

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.data.databases.RepoItems
import com.sylerel.medical.app.data.models.Detail
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import databinding.QaAddQuestionBinding
import app.dispatch.CallbackDispatcher
import app.dispatch.RowClick
import app.dispatch.TermViewHolder
import app.dispatch.TitleViewHolder
import app.language2.launchErrorDialog
import app.language2.OfflineImagesDialog
import app.qa2.SubmitQuestion
import app.features.InstallState
import app.util.DebouncedLauncher
import app.imagesearch.DeferredCall

class MultiActionClickListener(
    private val first: Any,
    private val second: Any,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val message = (second as DownloadFeatureError).message
                val c = first as MainScreenActivity
                val builder = AlertDialog.Builder(c)
                builder.setTitle(R.string.error)
                builder.setMessage(message)
                // The retry button goes to DialogClickHandler with kind 0, bound to the activity.
                // The close button uses DismissDialogListener with kind 0.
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
                // The title must be bound, or !! throws. The shown CategorySelectFunction casts
                // its argument to RowClick only for kind 0, so first must have been built with
                // kind 0.
                val title = (second as TitleViewHolder).title!!
                val id = title.id
                (first as CategorySelectFunction).invoke(RowClick(id))
            }

            2 -> {
                val id = (first as TermViewHolder).boundItem!!.id
                // Ids of zero or below are skipped, so no removal is attempted for them.
                if (id > 0) {
                    // The same ConstraintLayout is handed to both the DeferredCall (kind 4) and
                    // the CallbackDispatcher (kind 0).
                    RepoItems.removeWatchLater(
                        id,
                        DeferredCall(second as ConstraintLayout, 4),
                        CallbackDispatcher(second, 0)
                    )
                }
            }

            3 -> {
                val c = first as OfflineImagesDialog
                val state = second as InstallState
                // The dialog waits until the fragment's view lifecycle is resumed. It is tied to
                // that view lifecycle, not to the fragment itself.
                c.viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                    launchErrorDialog(c, state)
                }
            }

            6 -> {
                // Only the detail's id reaches the debounced launcher.
                val id = (second as Detail).id
                (first as DebouncedLauncher).invoke(id)
            }


            else -> {
                val c = first as QAFragmentAddQuestion
                val view = c.view
                // A fragment without a view skips hiding the keyboard but still submits.
                if (view != null) {
                    val imm =
                        c.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                }
                val binding = second as QaAddQuestionBinding
                // Submission suspends until the fragment is at least started.
                c.lifecycleScope.launchWhenStarted {
                    SubmitQuestion(binding, c).run()
                }
            }
        }
    }
}
