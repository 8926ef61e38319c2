/*
 * Runs one question-answer request and reports its progress to a flow collector as state objects:
 * a loading signal, a processing state carrying the task id, then either the answer with citation
 * titles or an error state. A task id is either taken from the conversation id or obtained by
 * submitting the request, with one token refresh on 401/403 and a purchase-verification or timed
 * retry on 402. After waiting the repository's cache duration, the task result is polled and its
 * citations resolved to titles on the repository's dispatcher. Any exception along the way ends
 * the flow with a single error state.
 */
package app.qa

import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.ui.features.common.AuthenticationException
import com.sylerel.medical.app.ui.features.common.PaidRateLimiterException
import com.sylerel.medical.app.ui.features.common.TaskIdRetrievalException
import com.sylerel.medical.app.ui.features.qa_service.network.PurchaseVerificationRequest
import com.sylerel.medical.app.ui.features.qa_service.network.QARequest
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import app.premium.LanguageIds
import app.util.Logger
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

class QaFlow(
    private val repository: QaWithCitationsRepository,
    private val conversationId: String?,
    private val request: QARequest,
) {
    suspend fun invoke(
        flowCollector: FlowCollector<Any>
    ) {
        flowCollector.emit(LoadingSignal)
        try {
            Logger.d { "★ Requesting authorization header" }
            // The cached header is tried first; it is a var because a refreshed header replaces it
            // and is then also used for polling.
            var authHeader = repository.authRepo.getAuthorizationHeader(forceRefresh = false)
            Logger.d { "✓ Authorization header obtained" }

            // An empty conversation id is treated like null, so only a non-empty id skips
            // submission and all of the status handling below.
            val taskId = if (conversationId != null && conversationId.isNotEmpty()) {
                conversationId
            } else {
                // Users who have not disabled ads wait before the request
                if (!PreferencesHelper.isAdsDisabled(MyApplication.getAppContext())) {
                    delay(1500)
                }
                var response = repository.getApiService().qa(authHeader, request)
                // Only one retry follows the forced refresh; if it still fails, its status code
                // goes through the checks below.
                if (!response.isSuccessful && (response.code() == 401 || response.code() == 403)) {
                    authHeader = repository.authRepo.getAuthorizationHeader(forceRefresh = true)

                    // Retry the call with the new token
                    response = repository.getApiService().qa(authHeader, request)
                }
                // With a stored product id and token, the call is retried only when verification
                // succeeds with purchaseState 0; otherwise the 402 response is kept and becomes an
                // error below. Without stored purchase data, it waits the cache duration and
                // retries once.
                if (!response.isSuccessful && response.code() == 402) {
                    val productId = PreferencesHelper.getProductId()
                    val productToken = PreferencesHelper.getProductToken()
                    if (productId != null && productToken != null) {
                        val purchaseRes =
                            repository.getApiService().verifyPurchase(authHeader, PurchaseVerificationRequest(productId, productToken))
                        if (purchaseRes.isSuccessful && purchaseRes.body() != null && purchaseRes.body()?.purchaseState == 0) {
                            response = repository.getApiService().qa(authHeader, request)
                        }
                    } else {
                        delay(repository.getCacheDuration())
                        response = repository.getApiService().qa(authHeader, request)
                    }
                }


                // Every other remaining failure code, such as 402 or 500, is reported as an
                // authentication failure that includes the code.
                if (!response.isSuccessful) {
                    if (response.code() == 429) { // Rate limit reached
                        throw PaidRateLimiterException(MyApplication.getString(R.string.question_answer_rate_limiter_exception))
                    } else { // Handle other HTTP errors
                        val errorMessage = MyApplication.getString(
                            R.string.question_answer_error_auth_failed,
                            response.code().toString()
                        )
                        throw AuthenticationException(errorMessage)
                    }
                }

                // A missing body and a null task id both become an empty string, so they raise the
                // same exception.
                val extractedTaskId = response.body()?.taskId ?: ""
                if (extractedTaskId.isEmpty()) {
                    throw TaskIdRetrievalException(MyApplication.getString(R.string.question_answer_error_task_id_failed))
                }
                extractedTaskId
            }

            // Emit processing state with the taskId
            flowCollector.emit(ProcessingState(taskId))
            delay(repository.getCacheDuration())

            Logger.d { "★ Starting reload request with taskId: $taskId" }
            val qaResponse = withContext(repository.dispatcher) {
                PollTaskResultLambda(authHeader, repository, taskId)()
            } // Fetch Q&A response
            Logger.d { "✓ Received response: $qaResponse" }

            val citations = qaResponse.citations
            val citationTitles = withContext(repository.dispatcher) {
                CitationTitlesLambda(citations)()
            }
            val parsedCitationTitles =
                citationTitles.map {
                    // Each title object is changed in place, e.g. name "Aspirin" with entityId 42
                    // becomes "Aspirin (ID:42)".
                    it.name = "${it.name} (ID:${it.entityId})"
                    it
                } // Parse citation titles

            // Emit results
            flowCollector.emit(
                ResultsLoadedState(
                    qaResponse.answer,
                    parsedCitationTitles,
                ),
            )
        } catch (e: Exception) {
            Logger.e("QAWithCitationsRepository", e) { "◎ QA process failed" } // Log error during process
            // The error state is the last emission, and invoke then returns normally instead of
            // rethrowing.
            flowCollector.emit(ErrorState(LanguageIds.errorText(e))) // Emit error state
        }
    }
}
