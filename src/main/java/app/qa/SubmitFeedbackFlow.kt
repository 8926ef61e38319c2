/*
 * Sends one feedback request to the QA service and reports the outcome as items emitted on a flow
 * collector. Authorization rejections and payment-required replies each get one recovery attempt.
 * The final response then decides between an error and a success, and the local feedback row is
 * written before the success is emitted.
 */
package app.qa

import android.util.Log

import app.util.Logger
import com.sylerel.medical.app.ui.features.common.network.FeedbackRequest
import com.sylerel.medical.app.ui.features.qa_service.network.PurchaseVerificationRequest
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper

import kotlinx.coroutines.flow.FlowCollector

/**
 * Runs one feedback submission. It emits ProgressResult first, then exactly one ErrorResult or
 * SuccessResult, and stores the feedback locally only after the server accepts it.
 */
class SubmitFeedbackFlow(
    private val repo: QaWithCitationsRepository,
    private val request: FeedbackRequest,
    private val questionId: Int
) {
    suspend fun execute(collector: FlowCollector<Any>) {
        collector.emit(ProgressResult)

        Logger.isLoggable(Log.DEBUG)
        // The cached header is used first, and a refresh is forced only after a 401 or 403.
        var authHeader = repo.authRepo.getAuthorizationHeader(forceRefresh = false)
        Logger.isLoggable(Log.DEBUG)

        val api = repo.getApiService()
        var response = api.submitFeedback(authHeader, request)

        // Token rejected: refresh it and retry once
        if (!response.isSuccessful && (response.code() == 401 || response.code() == 403)) {
            authHeader = repo.authRepo.getAuthorizationHeader(forceRefresh = true)
            response = repo.getApiService().submitFeedback(authHeader, request)
        }

        // Payment required: verify the stored purchase and retry if it is valid
        if (!response.isSuccessful && response.code() == 402) {
            // The retry happens only when both a stored product id and a purchase token exist and
            // the server reports purchaseState 0. Otherwise the 402 response falls through to the
            // error branch.
            val productId = PreferencesHelper.getProductId()
            val purchaseToken = PreferencesHelper.getProductToken()
            if (productId != null && purchaseToken != null) {
                // This uses the latest header, which may already be the refreshed one.
                val verification = repo.getApiService().verifyPurchase(
                    authHeader,
                    PurchaseVerificationRequest(productId, purchaseToken)
                )
                val body = verification.body()
                if (verification.isSuccessful && body != null && body.purchaseState == 0) {
                    response = repo.getApiService().submitFeedback(authHeader, request)
                }
            }
        }

        if (!response.isSuccessful) {
            val errStr = response.errorBody()?.string() ?: "Unknown error"
            collector.emit(ErrorResult(errStr))
            return
        }

        val response1 = response.body()
        // feedbackId takes the question id, so the stored row is keyed by question.
        val feedback = Feedback(
            feedbackId = questionId,
            reportReason = request.reportReason?.value,
            otherReasonDetails = request.otherReasonDetails,
            thumbsUp = request.thumbsUp
        )
        repo.insertFeedback(feedback)

        // A missing body or message gives an empty success message.
        val msg = response1?.message ?: ""
        collector.emit(SuccessResult(msg))
    }
}
