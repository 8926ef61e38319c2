/*
 * Runs an image search and publishes its progress and outcome to a state flow. It first sets
 * DalriDexRepository, then uploads the image with an authorization header, repeating the upload
 * once on 401 or 403. Next it waits the configured delay, runs a search step with the returned
 * task id and the last header used, and turns the step's map into a result list. The list is
 * published as SearchResultsEvent, and any failure other than cancellation becomes an ErrorEvent.
 */
package app.searchimage

import android.net.Uri
import app.imagesearch.ActionHandler
import app.premium.LanguageIds
import app.strings.StringUtils
import app.util.Logger
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.ui.features.common.AuthenticationException
import com.sylerel.medical.app.ui.features.common.TaskIdRetrievalException
import com.sylerel.medical.app.ui.features.search_by_images.network.UploadResponse
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import java.util.Objects

class SearchByImageCoroutine(
    private val stateFlow: MutableStateFlow<UiEvent>,
    private val repository: ImageSearchRepository,
    private val imageUri: Uri,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val auth = repository.tokenManager
        // Set before any network call, so collectors see this state for the whole upload and
        // search.
        stateFlow.update { DalriDexRepository }
        try {
            Logger.isLoggable(3)
            var uploadToken = auth.getAuthorizationHeader(false)
            Logger.isLoggable(3)
            var uploadResult = repository.uploadImage(uploadToken, imageUri)
            val firstResponse = uploadResult.response
            // A rejected token is refreshed once and the upload repeated
            if (!firstResponse.isSuccessful && (firstResponse.code == 401 || firstResponse.code == 403)) {
                // The one-second pause comes before the header is requested with true. A second
                // rejection is not retried and falls through to the check below.
                delay(1000L)
                uploadToken = auth.getAuthorizationHeader(true)
                uploadResult = repository.uploadImage(uploadToken, imageUri)
            }
            // Any unsuccessful code from the final attempt fails here, such as a second 403 or a
            // first-try 500. The code is put into the AuthenticationException message.
            if (!uploadResult.response.isSuccessful) {
                val s = ImageSearchRepository.getString(R.string.search_by_image_error_auth_failed, uploadResult.response.code.toString())
                throw AuthenticationException(s)
            }
            val uploadBody = uploadResult.body as UploadResponse?
            val taskIdLocal = uploadBody?.taskId ?: ""
            // A null body, a missing task id and an empty one all end here, because each of them
            // becomes the empty string.
            if (taskIdLocal.isEmpty()) {
                val s = ImageSearchRepository.getString(R.string.search_by_image_error_task_id_failed)
                throw TaskIdRetrievalException(s)
            }
            // The delay is read from settings on each run, so a changed setting applies to the
            // next search.
            val delayMs = MyApplication.getInstance().getSettings().delay.value()
            delay(delayMs)
            Logger.isLoggable(3)
            // uploadToken holds the refreshed header if the retry ran, so the search step uses the
            // same header as the successful upload.
            val map = repository.runSearchStep(taskIdLocal, uploadToken)
            if (Logger.isLoggable(3)) {
                Objects.toString(map)
            }
            val list = repository.collectResults(map)
            if (Logger.isLoggable(3)) {
                Objects.toString(list)
            }
            stateFlow.value = SearchResultsEvent(list)
        } catch (searchError: Exception) {
            // Cancellation is rethrown so the coroutine stops normally instead of being reported
            // as a search error.
            if (searchError is kotlinx.coroutines.CancellationException) throw searchError
            handleFailure(searchError)
        }
    }

    /**
     * Logs the exception, then publishes an ErrorEvent whose text joins the search-error string,
     * the marker " (f2) " and LanguageIds.get of the exception.
     */
    private fun handleFailure(searchError: Exception) {
        Logger.logError("SearchByImageRepository", searchError, ActionHandler(1))
        val s = StringUtils.concat(
            ImageSearchRepository.getString(R.string.search_by_image_error_while_searching),
            " (f2) ",
            LanguageIds.get(searchError)
        )
        stateFlow.value = ErrorEvent(s)
    }
}
