/*
 * Builds a question request from the input text and the current language id, validates it, then
 * either shows the validation error through the app container or sends the request unflagged and
 * raises the ads check event.
 */
package app.qa2

import app.core.AppContainer
import app.premium.LanguageIds
import databinding.QaAddQuestionBinding
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.features.qa_service.network.QARequest
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion

class SubmitQuestion(
    private val binding: QaAddQuestionBinding,
    private val fragment: QAFragmentAddQuestion
) {
    suspend fun run() {
        val request =
            QARequest(binding.questionInput.text.toString(), LanguageIds.idFor(StaticData.lang))
        val error = request.validateInfo()
        if (error != null) {
            AppContainer.showMessage(
                MyApplication.appContainer, error
            )
            // Invalid input stops here, so neither the send nor the ads check happens.
            return
        }
        fragment.viewModel.sendQuestion(request, false)
        fragment.viewModel.onEvent(QAEventAdsCheck)
    }
}
