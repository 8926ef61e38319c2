/*
 * Runs one question request as a suspend flow body that emits progress and result states to a
 * collector. It emits a loading signal, then submits the request with an authorization header,
 * retrying once with a refreshed header on 401 or 403, and requires a non-empty task id. After
 * emitting a processing state and waiting the repository's cache duration, it polls for the task
 * result and resolves citation titles on the repository's IO dispatcher, then emits the answer.
 * Any non-cancellation failure is logged and emitted as an error state.
 */
package app.qa

import android.util.Log
import app.util.Logger
import com.sylerel.medical.app.ads.adsnetworks.admob.AdMobMessageSupplier
import app.premium.LanguageIds
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.ui.features.common.AuthenticationException
import com.sylerel.medical.app.ui.features.common.TaskIdRetrievalException
import com.sylerel.medical.app.ui.features.qa_service.network.QARequest
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import java.util.Objects
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class FetchQaWithCitationsFlow(
    private val repository: QaWithCitationsRepository,
    private val request: QARequest
) : suspend (FlowCollector<Any>) -> Unit {

    override suspend operator fun invoke(
        out: FlowCollector<Any>
    ) {
        val dispatcher = repository.ioDispatcher
        val authRepo = repository.authRepo

        out.emit(LoadingSignal)

        try {
            // Debug-level check only; nothing is logged here
            Logger.isLoggableNoTag(Log.DEBUG)

            var token = authRepo.getAuthorizationHeader(false)
            Logger.isLoggableNoTag(Log.DEBUG)
            var response = repository.getApiService().qaExamples(token, request)

            // Only a 401 or 403 triggers the single retry with getAuthorizationHeader(true); other
            // failure codes fall straight through to the check below.
            if (!response.isSuccessful && (response.code() == 401 || response.code() == 403)) {
                // Retry once with a freshly fetched token
                token = authRepo.getAuthorizationHeader(true)
                response = repository.getApiService().qaExamples(token, request)
            }

            // Any failure left after the optional retry, such as a 500 or a second 401, becomes an
            // AuthenticationException whose message carries the status code.
            if (!response.isSuccessful) {
                throw AuthenticationException(
                    MyApplication.getString(
                        R.string.question_answer_error_auth_failed,
                        response.code().toString()
                    )
                )
            }

            // A null body and a null task id both become the empty string, so one check covers
            // both.
            val taskId = response.body()?.taskId ?: ""
            if (taskId.isEmpty()) {
                throw TaskIdRetrievalException(
                    MyApplication.getString(
                        R.string.question_answer_error_task_id_failed
                    )
                )
            }

            out.emit(ProcessingState(taskId))
            delay(repository.getCacheDuration())

            Logger.isLoggableNoTag(Log.DEBUG)

            // Polling reuses the token from the last submit, so a refreshed token carries over.
            val reloaded = withContext(dispatcher) {
                PollTaskResultLambda(token, repository, taskId)()
            }

            if (Logger.isLoggableNoTag(Log.DEBUG)) {
                Objects.toString(reloaded)
            }

            val titles = withContext(dispatcher) {
                CitationTitlesLambda(reloaded.citations)()
            }

            out.emit(
                ResultsLoadedState(
                    answer = reloaded.answer,
                    citations = titles.map { title ->
                        title.name = "${title.name} (ID:${title.entityId})"
                        title
                    }
                )
            )

        } catch (throwable: Exception) {
            // Cancellation is rethrown so the coroutine stops instead of emitting an error state.
            if (throwable is kotlinx.coroutines.CancellationException) throw throwable
            Logger.e("QAWithCitationsRepository", throwable, AdMobMessageSupplier(22))

            out.emit(
                ErrorState(
                    LanguageIds.errorText(throwable)
                )
            )
        }

    }

}
