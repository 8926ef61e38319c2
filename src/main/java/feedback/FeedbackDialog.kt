/*
 * Builds a single-choice AlertDialog over FeedbackCategory with a free-text field, and reports
 * through callbacks the host sets before show(). The send button builds a FeedbackRequest from the
 * arguments and the chosen category. onDismiss uses the sent flag to tell a plain close from a
 * send.
 */
package feedback

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.auth.FeedbackCategory
import com.sylerel.medical.app.ui.features.qa_service.network.FeedbackRequest
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

/**
 * Asks why a result was rated down (arguments "taskId", "thumbsUp") and hands the request to
 * onFeedback; closing it another way calls onCancel.
 */
class FeedbackDialog : DialogFragment() {
    var onFeedback: ((FeedbackRequest) -> Unit)? = null
    var onCancel: (() -> Unit)? = null
    /**
     * Its ordinal preselects a list item, and the click index maps back through entries, so the
     * feedback_categories array must list its labels in FeedbackCategory's declaration order.
     */
    var category: FeedbackCategory = FeedbackCategory.INCORRECT
    /**
     * Set in the positive button's handler, which runs before the dialog's dismissal reaches
     * onDismiss, so a send is never also reported as a cancel.
     */
    var sent = false
    lateinit var otherReasonEditText: EditText

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        otherReasonEditText = EditText(context).apply { setHint(R.string.feedback_other_reason_hint) }
        val labels = resources.getStringArray(R.array.feedback_categories)
        return AlertDialog.Builder(context)
            .setTitle(R.string.feedback_title)
            .setSingleChoiceItems(labels, category.ordinal) { _, which -> category = FeedbackCategory.entries[which] }
            .setView(LinearLayout(context).apply { setPadding(48, 0, 48, 0); addView(otherReasonEditText) })
            .setPositiveButton(R.string.feedback_send) { _, _ ->
                sent = true
                // Free text is only sent for the OTHER category.
                val details = if (category == FeedbackCategory.OTHER) otherReasonEditText.text.toString() else null
                onFeedback?.invoke(
                    FeedbackRequest(
                        requireArguments().getString("taskId").orEmpty(),
                        requireArguments().getBoolean("thumbsUp"),
                        category,
                        details
                    )
                )
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!sent) onCancel?.invoke()
    }
}
