/*
 * Click handler for the add-question screen that maps a position, fixed at construction, to one
 * action on the fragment: sending the question, sharing the answer, retrying, showing rewarded ads
 * or launching an activity for a result. The fragment is stored as non-null, so building the
 * listener with a null fragment throws at once rather than on the first click.
 */
package app.qa2

import android.content.Intent
import android.view.View
import app.format.DateFormatter
import app.fragment.FragmentUtils
import app.imagesearch2.LambdaAction
import app.qa.QuestionModel
import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.launch

class QuestionClickListener(fragment: QAFragmentAddQuestion?, position: Int) : View.OnClickListener {
    private val actionId: Int
    private val fragment: QAFragmentAddQuestion

    init {
        this.actionId = position
        this.fragment = fragment!!
    }

    override fun onClick(view: View?) {
        // Position picks the action: 0 and 1 send the question with true or false, 2 shares, 3
        // posts QAEventRetry, 4 shows rewarded ads, anything else launches LambdaAction(7).
        when (this.actionId) {
            0 -> fragment.sendQuestion(true)
            1 -> fragment.sendQuestion(false)
            2 -> {
                // Sharing needs a loaded session; with none, the click does nothing.
                val args =
                    fragment.viewModel.session
                if (args != null) {
                    val question: QuestionModel = args.question
                    // The share text is built from the question, its formatted date, the answer
                    // and a link, then trimIndent strips common leading whitespace.
                    val append =
                        (fragment.getString(
                            R.string.question_answer_share_text,
                            question.question,
                            DateFormatter.formatDate(question.date),
                            question.answer,
                            "https://links.example/medicalterms"
                        )).trimIndent()
                    val f_intent = Intent()
                    f_intent.setAction("android.intent.action.SEND")
                    f_intent.putExtra("android.intent.extra.TEXT", append)
                    f_intent.setType("text/plain")
                    // A null title lets the system chooser use its default heading.
                    fragment.startActivity(Intent.createChooser(f_intent, null as CharSequence?))
                }
            }

            3 -> fragment.viewModel.onEvent(QAEventRetry)
            // The ads flow runs in the fragment's lifecycle scope, so leaving the screen cancels
            // it.
            4 -> fragment.lifecycleScope.launch { ShowRewardedAds(fragment).run() }

            else -> FragmentUtils.launch(
                fragment.requireActivity(),
                fragment.resultLauncher,
                LambdaAction(7)
            )
        }
    }
}
