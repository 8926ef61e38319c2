/*
 * Sends the form input with the current language id as a flagged question, then posts the clear
 * event, with no validation step before sending.
 */
package app.qa2

import app.premium.LanguageIds
import app.ui.binding.FormScreenBinding
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.features.qa_service.network.QARequest
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion

class SubmitQuestionWithFlag(
    private val binding: FormScreenBinding,
    private val fragment: QAFragmentAddQuestion
) {
    suspend fun run() {
        val request =
            QARequest(
                binding.inputField.text.toString(),
                LanguageIds.idFor(StaticData.lang)
            )
        // Passing true marks this request, unlike SubmitQuestion, which passes false.
        fragment.viewModel.sendQuestion(request, true)
        fragment.viewModel.onEvent(QaClearAction)
    }
}
