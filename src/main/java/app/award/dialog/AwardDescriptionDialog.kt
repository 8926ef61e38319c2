/*
 * Shows a dialog where award points can unlock four features, with one row per feature that shows
 * either an activated state or a price and an unlock button. onCreateView binds every view, wires
 * the buttons and draws the first state with refreshAwardViews(null). Each unlock tap goes through
 * onClick, which maps the button id to a feature id, calls PreferencesHelper.enableFeature and
 * then redraws all rows. It passes that feature id only when enabling returns false, so just that
 * row shows the shortfall message. Terms of use are read from a raw resource on demand, and
 * showAndAwait suspends a caller until onDismiss fires dismissAction.
 */
package app.award.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import app.util.Logger
import ui.click
import java.nio.charset.StandardCharsets

/**
 * Keeps view references in nullable fields filled in onCreateView, so every method that reads them
 * expects onCreateView to have run first.
 */
class AwardDescriptionDialog : DialogFragment() {
    private var scrollView: NestedScrollView? = null
    private var scrollIndicator: TextView? = null

    private var allAward: TextView? = null

    private var termsOfUseText: TextView? = null
    private var termsOfUseButton: Button? = null
    private var termsOfUseCloseButton: Button? = null

    private var fullsearchText: TextView? = null
    private var fullsearchButton: Button? = null
    private var fulltextsearchMessage: TextView? = null
    private var fullsearchEnabled: ImageView? = null

    private var printPdfText: TextView? = null
    private var printPdfButton: Button? = null
    private var printPdfMessage: TextView? = null
    private var printPdfEnabled: ImageView? = null

    private var exportImportText: TextView? = null
    private var exportImportButton: Button? = null
    private var exportImportMessage: TextView? = null
    private var exportImportEnabled: ImageView? = null

    private var clearHistoryText: TextView? = null
    private var clearHistoryButton: Button? = null
    private var clearHistoryMessage: TextView? = null
    private var clearHistoryEnabled: ImageView? = null

    /**
     * Defaults to doing nothing; showAndAwait replaces it with a lambda that resumes the waiting
     * coroutine, and onDismiss invokes it.
     */
    var dismissAction: () -> Unit = {}

    private fun onClick(view: View) {
        // Runs in lifecycleScope, so the enable-and-redraw work is tied to this fragment's
        // lifecycle and is cancelled when that lifecycle is destroyed.
        lifecycleScope.launch {
            // Feature ids: 1 clear history, 2 export/import, 3 print PDF, 10 full-text search
            val featureForEnabling =
                when (view.id) {
                    R.id.fullsearchButton ->
                        10

                    R.id.printPdfButton ->
                        3

                    R.id.exportImportButton ->
                        2

                    R.id.clearHistoryButton ->
                        1

                    else -> null
                }

            // Example: tapping printPdfButton yields 3. If enableFeature(3) returns false,
            // refreshAwardViews(3) shows the shortfall on the print PDF row. If it returns true,
            // refreshAwardViews(null) clears every error, and the row turns activated once
            // featureIsActivated(3) reports true.
            if (featureForEnabling != null) {
                if (!PreferencesHelper.enableFeature(featureForEnabling)) {
                    refreshAwardViews(featureForEnabling)
                } else {
                    refreshAwardViews(null)
                }
            } else {
                // Reached only for an unmapped view id, where featureForEnabling is null, so this
                // is a plain redraw with no error shown.
                refreshAwardViews(featureForEnabling)
            }
        }
    }

    /**
     * The four public handlers all delegate to onClick; the id of the passed view, not which
     * handler was called, decides the feature.
     */
    fun onClearHistoryClick(view: View) {
        onClick(view)
    }

    fun onFullsearchClick(view: View) {
        onClick(view)
    }

    fun onExportImportClick(view: View) {
        onClick(view)
    }

    fun onPrintPdfClick(view: View) {
        onClick(view)
    }

    /**
     * Redraws the total award and all four rows from PreferencesHelper state. The argument picks
     * at most one row to show the insufficient-award message, and null hides the message on every
     * row.
     */
    private fun refreshAwardViews(featureForEnabling: Int?) {
        allAward?.text = getString(R.string.award_for_entry_all_award, PreferencesHelper.getAward().toString())

        fun updateFeatureRow(
            featureId: Int,
            textView: TextView?,
            button: Button?,
            errorMessage: TextView?,
            isEnabled: ImageView? = null
        ) {
            // Activated row: INVISIBLE keeps the button's layout space so the row does not shift,
            // the error is hidden and the enabled icon is shown.
            if (PreferencesHelper.featureIsActivated(featureId)) {
                if (textView != null) {
                    textView.text = getString(
                        when (featureId) {
                            1 -> R.string.award_for_entry_clear_history_is_activated
                            2 -> R.string.award_for_entry_import_export_is_activated
                            3 -> R.string.award_for_entry_print_pdf_is_activated
                            10 -> R.string.award_for_entry_fulltext_is_activated
                            else -> R.string.award_for_entry_fulltext_can_be_activated
                        }
                    )
                }
                button?.visibility = View.INVISIBLE
                errorMessage?.visibility = View.GONE
                isEnabled?.visibility = View.VISIBLE
            } else {
                // Not-activated row: the feature's current price is formatted into the
                // description, and the unlock button is shown again.
                textView?.text = getString(
                    when (featureId) {
                        1 -> R.string.award_for_entry_clear_history_can_be_activated
                        2 -> R.string.award_for_entry_import_export_list_can_be_activated
                        3 -> R.string.award_for_entry_print_pdf_can_be_activated
                        else -> R.string.award_for_entry_fulltext_can_be_activated
                    },
                    PreferencesHelper.getPriceForFeature(featureId).toString()
                )

                button?.visibility = View.VISIBLE
                isEnabled?.visibility = View.GONE
                if (errorMessage != null) {
                    // Only the row the user just tried to unlock gets the message. Example: price
                    // 50 and award 20 fill in 50, 20 and a shortfall of 30. The second string
                    // reuses 30 together with predictDaysToReward, and the two are joined by an
                    // HTML line break.
                    if (featureForEnabling != null && featureId == featureForEnabling) {
                        errorMessage.visibility = View.VISIBLE
                        errorMessage.text = Html.fromHtml(
                            getString(
                                R.string.award_for_entry_reward_button_title_cant,
                                PreferencesHelper.getPriceForFeature(featureForEnabling).toString(),
                                PreferencesHelper.getAward().toString(),
                                (
                                    PreferencesHelper.getPriceForFeature(featureForEnabling) -
                                        PreferencesHelper.getAward()
                                    ).toString()
                            ) + "<br/>" + getString(
                                R.string.award_for_entry_error_pay,
                                (
                                    PreferencesHelper.getPriceForFeature(featureForEnabling) -
                                        PreferencesHelper.getAward()
                                    ).toString(),
                                PreferencesHelper.predictDaysToReward(featureForEnabling).toString()
                            )
                        )
                    } else {
                        errorMessage.visibility = View.GONE
                    }
                }
            }
        }
        // Every call refreshes all four rows, so a change in the award total from one unlock is
        // reflected in the other rows' states as well.
        updateFeatureRow(10, fullsearchText, fullsearchButton, fulltextsearchMessage, fullsearchEnabled)
        updateFeatureRow(3, printPdfText, printPdfButton, printPdfMessage, printPdfEnabled)
        updateFeatureRow(2, exportImportText, exportImportButton, exportImportMessage, exportImportEnabled)
        updateFeatureRow(1, clearHistoryText, clearHistoryButton, clearHistoryMessage, clearHistoryEnabled)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes, so dismissAction, which is not saved
        // in a Bundle, still points at the waiting coroutine after a rotation.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Removes the dialog's title bar; window features must be requested before the window's
        // content is set.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.award_description_dialog, null)

        scrollView = view.findViewById(R.id.scrollView)

        // Both listeners call updateScrollIndicator, so the indicator follows content size changes
        // through layout passes and position changes through scrolling.
        scrollView?.viewTreeObserver?.addOnGlobalLayoutListener(this::updateScrollIndicator)
        scrollView?.viewTreeObserver?.addOnScrollChangedListener(this::updateScrollIndicator)

        scrollIndicator = view.findViewById(R.id.scrollIndicator)

        this.allAward = view.findViewById(R.id.allAward)

        this.termsOfUseText = view.findViewById(R.id.termsOfUseText)
        this.termsOfUseButton = view.findViewById<Button?>(R.id.termsOfUseButton)?.apply {
            click(1000) {
                TrackerUtils.awardDialogClickTermsOfUse()
                termsOfUseButton?.visibility = View.GONE

                termsOfUseText?.let {
                    // Read the raw terms-of-use text; null when it can't be read
                    val termsOfUse: String? = try {
                        // Reads the whole resource in a single read sized by available(). Any
                        // Throwable is logged and turns the result into null, which leaves the
                        // text empty.
                        val stream = requireContext().resources.openRawResource(R.raw.awards_terms_of_use)
                        val bytes = ByteArray(stream.available())
                        stream.read(bytes)
                        stream.close()
                        String(bytes, StandardCharsets.UTF_8)
                    } catch (e: Throwable) {
                        Logger.error("FileHelper", e) { "Failed to read raw resource" }
                        null
                    }
                    it.text =
                        Html.fromHtml(
                            termsOfUse?.replace(
                                "\$n",
                                PreferencesHelper.getRewardForEntry().toString()
                            ) ?: ""
                        )
                }
                termsOfUseText?.visibility = View.VISIBLE
                termsOfUseCloseButton?.visibility = View.VISIBLE
                termsOfUseButton?.visibility = View.GONE

                // Forced visible because the expanded text lengthens the content; the next layout
                // or scroll callback recomputes it through updateScrollIndicator.
                scrollIndicator!!.visibility = View.VISIBLE
            }
        }
        this.termsOfUseCloseButton = view.findViewById<Button?>(R.id.termsOfUseCloseButton)?.apply {
            click(1000) {
                // Restores the collapsed state: the text and close button are hidden and the
                // button that opens the terms is shown again.
                termsOfUseText?.visibility = View.GONE
                termsOfUseButton?.visibility = View.VISIBLE
                termsOfUseCloseButton?.visibility = View.GONE
            }
        }

        fullsearchText = view.findViewById(R.id.fullsearchText)
        fullsearchButton = view.findViewById(R.id.fullsearchButton)
        // The clicked view is passed through so onClick can read its id.
        fullsearchButton?.click(1000) { onFullsearchClick(it) }
        fulltextsearchMessage = view.findViewById(R.id.fulltextsearchMessage)
        fullsearchEnabled = view.findViewById(R.id.fullsearchEnabled)

        printPdfText = view.findViewById(R.id.printPdfText)
        printPdfButton = view.findViewById(R.id.printPdfButton)
        printPdfButton?.click(1000) { onPrintPdfClick(it) }
        printPdfMessage = view.findViewById(R.id.printPdfMessage)
        printPdfEnabled = view.findViewById(R.id.printPdfEnabled)

        exportImportText = view.findViewById(R.id.exportImportText)
        exportImportButton = view.findViewById(R.id.exportImportButton)
        exportImportButton?.click(1000) { onExportImportClick(it) }
        exportImportMessage = view.findViewById(R.id.exportImportMessage)
        exportImportEnabled = view.findViewById(R.id.exportImportEnabled)

        clearHistoryText = view.findViewById(R.id.clearHistoryText)
        clearHistoryButton = view.findViewById(R.id.clearHistoryButton)
        clearHistoryButton?.click(1000) { onClearHistoryClick(it) }
        clearHistoryMessage = view.findViewById(R.id.clearHistoryMessage)
        clearHistoryEnabled = view.findViewById(R.id.clearHistoryEnabled)

        // dismiss() ends in onDismiss, which releases any caller waiting in showAndAwait.
        view.findViewById<Button?>(R.id.closeButton)?.click(1000) {
            dismiss()
        }

        // The first draw passes null, so no row opens with an error message.
        refreshAwardViews(null)

        return view
    }

    fun updateScrollIndicator() {
        // Shows the indicator only when the scroll view's first child is taller than the viewport
        // and can still scroll down, since direction 1 means downward. At the bottom, or with
        // short content, it is hidden.
        if (scrollView!!.getChildAt(0).height > scrollView!!.height && scrollView!!.canScrollVertically(1)) {
            scrollIndicator!!.visibility = View.VISIBLE
        } else {
            scrollIndicator!!.visibility = View.GONE
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the framework's own dismiss handling, so a waiting caller resumes only once
        // the dialog is dismissed.
        dismissAction.invoke()
    }

    companion object {
        /** Shows the dialog and returns once it is dismissed. */
        suspend fun showAndAwait(fm: FragmentManager) = suspendCancellableCoroutine<Unit> { continuation ->
            val dialog = AwardDescriptionDialog()
            // Resumes only while the continuation is still active, so a waiter that was cancelled,
            // or already resumed by an earlier dismiss, is not resumed again.
            dialog.dismissAction = { if (continuation.isActive) continuation.resume(Unit) }
            dialog.show(fm, "awardDialog")
        }
    }
}
