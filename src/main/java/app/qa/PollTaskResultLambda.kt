/*
 * Polls a remote task for its answer, repeating the request while the task is pending and
 * refreshing authorization after a 401. Each pass of the loop counts as one attempt, bounded by
 * the repository's retry count. A FAILURE state, an empty body, a missing result or any other
 * error status ends with a ResultTaskException carrying a short tag and the task id.
 */
package app.qa

import android.util.Log
import app.container.AppContainer
import com.sylerel.medical.app.ui.features.qa_service.network.AnswerWithCitation
import app.util.Logger
import com.sylerel.medical.app.ui.features.common.ResultTaskException
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import java.util.Objects
import kotlinx.coroutines.delay
import app.network.body
import app.network.rawResponse

class PollTaskResultLambda(
    private val authorization: String,
    private val repository: QaWithCitationsRepository,
    private val taskId: String
) {
    /**
     * Polls the task and returns its answer.
     */
    suspend operator fun invoke(): AnswerWithCitation {
        // After a 401 this holds a forcibly refreshed header, which is reused for every later
        // request.
        var currentAuthorization = authorization
        var attempt = 0
        // At least one request is made, then retried up to the configured count.
        do {
            val response = repository.getApiService().getResult(currentAuthorization, taskId)
            if (Logger.isLoggable(Log.DEBUG)) {
                Objects.toString(response)
            }
            if (response.rawResponse.isSuccessful) {
                val resultResponse = response.body
                if (resultResponse == null) {
                    throw ResultTaskException(
                        AppContainer.getString(R.string.question_answer_error_task_id_failed) + " r1: $taskId"
                    )
                }
                // Any state other than FAILURE or PENDING is taken as finished and must carry a
                // result.
                when (resultResponse.state) {
                    "FAILURE" -> throw ResultTaskException(resultResponse.info ?: (AppContainer.getString(R.string.question_answer_error_task_id_failed) + " r2: $taskId"))
                    "PENDING" -> delay(repository.CACHE_DURATION)
                    else -> return resultResponse.result ?: throw ResultTaskException(
                        AppContainer.getString(R.string.question_answer_error_task_id_failed) + " r1: $taskId"
                    )
                }
            } else if (response.rawResponse.code == 401) {
                // A 401 still uses up an attempt, so with a retry count of 1 the refreshed header
                // is never sent.
                currentAuthorization = repository.authRepo.getAuthorizationHeader(true)
            } else {
                throw ResultTaskException(
                    AppContainer.getString(R.string.question_answer_error_task_id_failed) +
                            " r3: $taskId - " + response.rawResponse.code
                )
            }
            attempt++
        } while (attempt < repository.retryCount)
        // Reached when attempts run out, including while the task is still pending.
        throw ResultTaskException(AppContainer.getString(R.string.question_answer_while_searching))
    }
}
