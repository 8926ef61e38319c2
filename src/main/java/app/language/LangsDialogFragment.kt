/*
 * Shows the language list as a single-choice dialog and drives the install of the picked language.
 * Each pick cancels the previous job and starts install in lifecycleScope, which asks the view
 * model to update the language and then collects its states. Progress and errors go to the dialog
 * title, and a confirmation request goes to the feature manager's confirmation dialog. An
 * installed or locale-changed state saves the code under "lang", tells the listener and dismisses.
 * The arguments bundle must be set; a missing key falls back to StaticData.DEFAULT_LANG or false.
 */
package app.language

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import app.features.ConfirmationRequiredState
import app.features.DownloadingState
import app.features.ErrorMessageState
import app.features.InstalledState
import app.features.LocaleChangedState
import com.sylerel.medical.app.application.MyApplication
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import com.sylerel.medical.app.data.models.StaticData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The language list. A pick installs the language (and its images when offline images are on);
 * once installed, the language is stored under "lang" and the listener is told.
 */
class LangsDialogFragment : DialogFragment() {

    companion object {
        /** Request code of Play's confirmation for a large language download. */
        const val CONFIRMATION_REQUEST = 7
    }

    interface OnDialogResultListener {
        fun onLangSelected()
    }

    var listener: OnDialogResultListener? = null
    private val viewModel: LanguageViewModel by viewModels()
    private var job: Job? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Codes and titles are parallel arrays: picking title i installs codes[i].
        val codes = resources.getStringArray(R.array.pref_lang_list_values)
        val current = requireArguments().getString("currentValue", StaticData.DEFAULT_LANG)
        val imagesOffline = requireArguments().getBoolean("imagesOffline", false)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.lang)
            .setSingleChoiceItems(R.array.pref_lang_list_titles, codes.indexOf(current)) { _, index ->
                job?.cancel()
                // indexOf gives -1 when current is not listed, which leaves no item checked.
                // Cancelling the previous job stops its collection, so only the latest pick can
                // save a language or dismiss.
                job = lifecycleScope.launch { install(index, codes[index], imagesOffline) }
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    private suspend fun install(index: Int, code: String, imagesOffline: Boolean) {
        // The update is requested before its states are collected; imagesOffline comes straight
        // from the arguments.
        viewModel.updateLanguage(index, imagesOffline)
        // Each state is skipped while the fragment has no dialog, so nothing is saved then.
        viewModel.loadLanguageState(index).collect { state ->
            val dialog = dialog as AlertDialog? ?: return@collect
            when (state) {
                is DownloadingState -> dialog.setTitle("${getString(R.string.lang)} ${state.progress}%")
                is ErrorMessageState -> dialog.setTitle(state.message)
                is ConfirmationRequiredState -> MyApplication.instance.getFeatureManager().confirmationDialog
                    .startConfirmationDialogForResult(state.session, requireActivity(), CONFIRMATION_REQUEST)
                is InstalledState, is LocaleChangedState -> {
                    // apply updates the preferences in memory at once, so onLangSelected already
                    // reads the new "lang".
                    PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                        .putString("lang", code).apply()
                    listener?.onLangSelected()
                    // Dismissing removes the fragment; its lifecycleScope, and this collection,
                    // end when it is destroyed.
                    dismiss()
                }
                else -> Unit
            }
        }
    }
}
