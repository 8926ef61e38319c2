/*
 * Handles a tap on a recognition in the list, with mode choosing the action. Mode 0 navigates to
 * the image screen for that recognition's id, and any other mode asks for confirmation before
 * deleting it. Navigation failures are logged and shown as a toast, using the exception's
 * localized message or a generic unknown-error string when that message is null.
 */
package app.recognition.list

import app.container.AppContainer
import android.content.Context
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.list_recognitions.ListFragment
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import app.ads.rewarded.ConfirmationFlow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import recognition.RecognitionResult
import app.util.Logger

class ListFragmentHandler(
    private val fragment: ListFragment,
    private val mode: Int
) : Function1<RecognitionResult, Unit> {
    override fun invoke(recognitionResult: RecognitionResult) {
        when (mode) {
            0 -> {
                try
                {
                    val id = recognitionResult.id

                    val action = ListFragmentDirections.actionListFragmentToImageFragment(id)

                    fragment.findNavController().navigate(action)
                }catch (ex: Throwable)
                {
                    Logger.logError("ListFragment", ex) { "Navigation to the recognition failed" }
                    AppContainer.showToast(MyApplication.container, ex.localizedMessage ?: MyApplication.appContext.getString(R.string.search_by_image_v2_unknown_error))
                }
            }
            else -> {
                showDeleteConfirmationFlow(recognitionResult)
            }
        }
    }

    private fun showDeleteConfirmationFlow(recognitionResult: RecognitionResult) {
        // requireContext throws if the fragment is not attached. The strings and preferences are
        // resolved here, before the coroutine is launched.
        val context: Context = fragment.requireContext()

        val childFragmentManager = fragment.childFragmentManager

        val lifecycleScope = fragment.viewLifecycleOwner.lifecycleScope
        val title = fragment.getString(R.string.search_by_image_v2_delete_question)
        val message = fragment.getString(R.string.search_by_image_v2_ask_delete_question)
        val checkBoxLabel = fragment.getString(R.string.search_by_image_v2_do_not_ask_again_delete_question)
        val sharedPreferences = context.getSharedPreferences("dialog_prefs", Context.MODE_PRIVATE)

        // The dialog is shown on the main thread from the view lifecycle scope, using the child
        // fragment manager. The private dialog_prefs file and prefsKey are handed to
        // ConfirmationFlow together with the checkbox label.
        lifecycleScope.launch(Dispatchers.Main) {
            ConfirmationFlow(
                onConfirm = {
                    val viewModel = fragment.viewModel
                    viewModel.viewModelScope.launch {
                        RecognitionDeleter(viewModel, recognitionResult.id).deleteRecognition()
                    }
                    Unit
                },
                title = title,
                message = message,
                checkBoxLabel = checkBoxLabel,
                prefsKey = "delete_ir_confirmation_key",
                fragmentManager = childFragmentManager,
                sharedPreferences = sharedPreferences
            ).show()
        }
    }
}
