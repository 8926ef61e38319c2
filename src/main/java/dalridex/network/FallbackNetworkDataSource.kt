/*
 * Implements NetworkDataSource with no network access: every method ends in the same
 * AuthenticationException, so a caller that handles that type also handles this source.
 */
package dalridex.network

import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.ui.features.common.AuthenticationException
import com.sylerel.medical.app.ui.features.qa_service.network.FeedbackRequest
import com.sylerel.medical.app.ui.features.qa_service.network.PurchaseVerificationRequest
import com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.network.NetworkDataSource
import okhttp3.MultipartBody

/**
 * Used when no service URL is configured: every call fails with the "service unavailable" text.
 */
class FallbackNetworkDataSource : NetworkDataSource {
    /**
     * Returning Nothing lets each override below infer Nothing as its return type, which is a
     * subtype of every Response the interface demands. The message is read from the application
     * context on each call.
     */
    private fun unavailable(): Nothing =
        throw AuthenticationException(MyApplication.appContext.getString(R.string.search_by_image_v2_service_unavailable_message))

    override suspend fun uploadImage(token: String, image: MultipartBody.Part, langId: Int) = unavailable()

    override suspend fun verifyPurchase(token: String, request: PurchaseVerificationRequest) = unavailable()

    override suspend fun getResult(token: String, taskId: String) = unavailable()

    override suspend fun submitFeedback(token: String, feedback: FeedbackRequest) = unavailable()
}
