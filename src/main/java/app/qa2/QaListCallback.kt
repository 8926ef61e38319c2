/*
 * Handles a tap on a question-answer list item in one of two ways chosen by kind. A kind of 0
 * navigates to the detail screen for the tapped question. Any other value shows a confirmation
 * dialog and deletes the item once confirmed.
 */
package app.qa2

import android.content.Context
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import app.ads.rewarded.ConfirmationFlow
import app.qa.QaWithCitation
import com.sylerel.medical.app.ui.features.qa_service.ui.QAListFragment
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class QaListCallback(private val fragment: QAListFragment, private val kind: Int) : (QaWithCitation) -> Unit {
    override fun invoke(qa: QaWithCitation) {
        when (this.kind) {
            0 -> {
                val action = OpenQaDetailAction(qa.question.id)
                fragment.findNavController().navigate(action)
            }
            else -> {
                val context = fragment.requireContext()
                val fragmentManager = fragment.childFragmentManager
                val scope = fragment.viewLifecycleOwner.lifecycleScope
                val title = fragment.getString(R.string.question_answer_delete_question)
                val message = fragment.getString(R.string.question_answer_ask_delete_question)
                val checkBoxLabel = fragment.getString(R.string.question_answer_do_not_ask_again_delete_question)
                val viewModel = fragment.viewModel.value
                // The deletion is launched in viewModelScope rather than the view's lifecycle
                // scope, so it is not cancelled when the fragment's view goes away after
                // confirming.
                val onConfirm = { viewModel.viewModelScope.launch { DeleteListItemLambda(viewModel, qa)() }; Unit }
                val prefs = context.getSharedPreferences("dialog_prefs", Context.MODE_PRIVATE)
                // The strings and preferences are read before launching; the dialog is shown on
                // the main dispatcher within the view's lifecycle scope, so it is dropped if that
                // scope is cancelled first.
                scope.launch(Dispatchers.Main) {
                    ConfirmationFlow(onConfirm, title, message, checkBoxLabel, "delete_qa_confirmation_key", fragmentManager, prefs).show()
                }
            }
        }
    }
}
