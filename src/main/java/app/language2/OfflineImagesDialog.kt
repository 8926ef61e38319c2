/*
 * Runs a dialog that offers to download or to delete a feature's content, depending on what the
 * view model reports. onCreateView inflates the layout and caches its widgets. onViewCreated
 * restores the language code and checkbox state, sizes the window, and starts the module load. It
 * then collects viewModel.isDownloaded and relabels and rewires the action button on each value.
 * onSaveInstanceState writes the same two keys that onViewCreated reads, so the keys must match in
 * both places.
 */
package app.language2

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.dispatch.CallbackDispatcher
import app.ui.view.ViewUtils
import com.google.android.material.button.MaterialButton
import com.sylerel.medical.app.data.models.StaticData
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class OfflineImagesDialog : DialogFragment() {

    /**
     * Starts as the app-wide language, and onViewCreated overwrites it from the saved state or the
     * fragment arguments.
     */
    var langCode: String = StaticData.lang
    var initChecked: Boolean = false
    /**
     * Kept public so code outside can reach the same lazy holder that viewModel delegates to.
     */
    val viewModelLazy = viewModels<FeatureNameViewModel>()
    private val viewModel by viewModelLazy

    var resultListener: CallbackDispatcher? = null

    /**
     * These widget fields stay null until onCreateView runs, which is why every use goes through a
     * safe call.
     */
    var checkBox: CheckBox? = null
    var actionButton: Button? = null
    var messageView: TextView? = null
    var progressBar: ProgressBar? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.df_offline_images_preference, null)

        checkBox = view.findViewById(androidx.appcompat.R.id.checkbox)
        actionButton = view.findViewById(R.id.buttonAction)
        messageView = view.findViewById(R.id.text)
        progressBar = view.findViewById(R.id.progress_bar)

        // Buttons the layout lacks are skipped by the safe call; 0 and 1 tell the shared listener
        // class which button fired.
        view.findViewById<MaterialButton>(R.id.btn_positive)
            ?.setOnClickListener(DialogClickListener(this, 0))

        view.findViewById<MaterialButton>(R.id.btn_negative)
            ?.setOnClickListener(DialogClickListener(this, 1))
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("langCode", langCode)
        // Saves the live checkbox state rather than initChecked, so a user's change survives
        // recreation; it falls back to false when no view exists.
        outState.putBoolean("initIsChecked", checkBox?.isChecked ?: false)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved state wins: the arguments branch runs only when savedInstanceState is null,
        // because apply returns the non-null bundle.
        savedInstanceState?.apply {
            langCode = getString("langCode", StaticData.lang)
            initChecked = getBoolean("initIsChecked", false)
        } ?: arguments?.apply {
            langCode = getString("langCode", StaticData.lang)
            initChecked = getBoolean("initIsChecked", false)
        }
        checkBox?.isChecked = initChecked

        // Устанавливаем размеры диалогового окна
        val width = (resources.displayMetrics.widthPixels * 0.95).toInt() // 95% от ширины экрана
        val height = ViewUtils.dpToPx(200) // Фиксированная высота
        dialog?.window?.setLayout(width, height)

        // The module's first load (as the error dialog's retry starts it again) and its install states.
        CallbackDispatcher(this, 3)(true)
        // launchWhenResumed suspends the block whenever the view leaves the resumed state and
        // resumes it on return.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed { collectFeatureName(this@OfflineImagesDialog) }

        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            viewModel.isDownloaded.collect { isDownloaded ->
                isDownloaded?.let {
                    actionButton?.text = resources.getString(
                        if (it) R.string.delete else R.string.base_status_load,
                    )

                    val messageText = resources.getString(
                        if (it) R.string.featuredfile_deletion_confirm
                        else R.string.featuredfile_loading_question
                    )

                    // Use HTML formatting for the message
                    messageView?.text = Html.fromHtml(messageText, Html.FROM_HTML_MODE_COMPACT)

                    // The click listener is replaced on each emission, so it always follows the
                    // latest state.
                    actionButton?.setOnClickListener { btnView ->
                        // кнопка должна быть не видна пока производится рассчет
                        btnView.visibility = View.GONE

                        // The view model does the download or delete; a new isDownloaded value
                        // then relabels the button through the collector above.
                        viewModel.onButtonAction()
                    }
                }
            }
        }
    }
}
