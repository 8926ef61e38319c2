/*
 * Click listener whose behaviour is chosen by kind: start a premium purchase, confirm a dialog,
 * cancel a rewarded-ads dialog, or share a question and answer. The dialog and originProduct
 * fields are untyped slots whose meaning changes with kind. onClick casts them to match, so
 * callers must fill them in the order each branch expects.
 */
package app.premium

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.ads.rewarded.CheckBoxStateSaver
import app.ads.rewarded.ConfirmationDialogFragment
import app.qa.Question
import app.qa2.SuccessState
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ui.features.qa_service.ui.QADetailFragment
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ButtonClickListener(private val target: Any, private val kind: Int, val dialog: Any?, private val originProduct: Any?) :
    View.OnClickListener {

    /**
     * Share shortcut: sets kind 3 and places the share text in the dialog slot and the fragment in
     * the originProduct slot, as the else branch reads them.
     */
    constructor(state: SuccessState, fragment: QADetailFragment, text: String) : this(
        state,
        3,
        text,
        fragment
    )

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                // Both slots hold strings here and are passed in order. view must be non-null,
                // because !! throws otherwise.
                PremiumBayActivity.onBuyClick(
                    target as PremiumBayActivity,
                    (dialog as String),
                    originProduct as String,
                    view!!
                )
            }
            1 -> {
                val fragment = target as ConfirmationDialogFragment
                val checkBox = originProduct as CheckBox
                // The checkbox state is saved on the IO dispatcher, while onConfirm and the
                // dismissal run at once on the click thread, so the confirmation does not wait for
                // the save to finish.
                fragment.lifecycleScope.launch(Dispatchers.IO) {
                    CheckBoxStateSaver(fragment, checkBox).save()
                }
                fragment.onConfirm.invoke()
                (dialog as Dialog).dismiss()
            }
            2 -> {
                // Reports the cancel with the place id, closes the dialog, then runs the caller's
                // continuation stored in originProduct.
                TrackerUtils.rewarded_ads_dialog_cancel((target as AdsManager.Companion.Place).id)
                (dialog as AlertDialog).dismiss()
                (originProduct as () -> Unit).invoke()
            }
            else -> {
                val successState = target as SuccessState
                val question: Question = successState.qaData.question
                val shareText = dialog as String
                val detailFragment = originProduct as QADetailFragment

                val term = question.question
                val definition = question.answer

                // The template receives four arguments in order: the question, the share text, the
                // answer and the link. trimIndent then strips the common indentation from the
                // formatted result.
                val shareBody: String = detailFragment.getString(
                    R.string.question_answer_share_text,
                    term,
                    shareText,
                    definition,
                    "https://links.example/medicalterms"
                ).trimIndent()

                //Intent flow
                val sharingIntent = Intent()
                sharingIntent.action = Intent.ACTION_SEND
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                sharingIntent.type = "text/plain"
                // With a null title the chooser uses its default heading; the ACTION_SEND intent
                // carries only plain text.
                detailFragment.startActivity(Intent.createChooser(sharingIntent, null))
            }
        }
    }


}
