/*
 * Repository for image recognition. It packs a content URI into a multipart JPEG, polls the
 * service for a task's result, deletes stored recognitions and sends ratings. After an
 * authorization failure it asks TokenManager for a refreshed header. Feedback is stored through
 * the DAO only after the server accepts it.
 */
package recognition

import android.net.Uri
import app.auth.TokenManager
import app.auth.ErrorState
import app.auth.ResultState
import app.dalridex.DalriDexDao
import app.dalridex.UserFeedbackEntity
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.ui.features.common.ResultTaskException
import com.sylerel.medical.app.ui.features.qa_service.network.FeedbackRequest
import com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.network.MaybeEntitiesOutput
import com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.network.NetworkDataSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

interface RecognitionRepository

/**
 * Image recognition repository: the DAO, the service and the token source, with the poll settings.
 */
class Interactor(
    val tokenManager: TokenManager,
    val networkDataSource: NetworkDataSource,
    val dao: DalriDexDao,
    val dispatcher: CoroutineDispatcher,
    val defaultDispatcher: CoroutineDispatcher,
    val pollDelayMs: Long,
    val retryCount: Int
) : RecognitionRepository {

    fun getString(resId: Int, vararg args: Any): String = MyApplication.appContext.getString(resId, *args)

    fun toMultipartBodyPart(uri: Uri): MultipartBody.Part {
        // The whole image is read into memory. A null stream from openInputStream fails with
        // NullPointerException, and use closes the stream.
        val bytes = MyApplication.appContext.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        // The part is always named file, labelled image.jpg and typed image/jpeg, whatever the
        // source format.
        return MultipartBody.Part.createFormData("file", "image.jpg", bytes.toRequestBody("image/jpeg".toMediaType()))
    }

    /**
     * Polls the task until it leaves PENDING; a 401 refreshes the token, FAILURE ends with its info.
     */
    suspend fun fetchEntities(token: String, taskId: String): MaybeEntitiesOutput {
        var authHeader = token
        // retryCount caps all requests, 401 retries included. With a count of 3 and pollDelayMs of
        // 2000, three PENDING replies mean three waits of 2 s and then the unknown-error
        // exception; a count of 0 throws without sending any request.
        repeat(retryCount) {
            val response = networkDataSource.getResult(authHeader, taskId)
            if (response.code() == 401) {
                authHeader = tokenManager.getAuthorizationHeader(forceRefresh = true)
                // return@repeat ends only this pass, so the next request uses the new header
                // without waiting.
                return@repeat
            }
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                // Any other failure, or an empty body, stops polling at once, with the HTTP code
                // in the message.
                throw ResultTaskException(getString(R.string.search_by_image_v2_error_auth_failed, response.code().toString()))
            }
            // Any state other than PENDING and FAILURE counts as finished, and a finished task
            // without a result still fails.
            when (body.state) {
                "PENDING" -> delay(pollDelayMs)
                "FAILURE" -> throw ResultTaskException(body.info ?: getString(R.string.search_by_image_v2_unknown_error))
                else -> return body.result ?: throw ResultTaskException(getString(R.string.search_by_image_v2_unknown_error))
            }
        }
        throw ResultTaskException(getString(R.string.search_by_image_v2_unknown_error))
    }

    suspend fun deleteRecognitionById(id: Long) = dao.deleteById(id)

    /**
     * Sends the rating of a stored recognition with its task id and keeps it locally once the
     * server accepts it.
     */
    fun sendFeedback(id: Long, request: FeedbackRequest): Flow<Any> = flow {
        // A missing row fails the flow with an exception instead of emitting ErrorState.
        val row = dao.findById(id) ?: throw ResultTaskException(getString(R.string.search_by_image_v2_unknown_error))
        // The task id always comes from the stored row, whatever the caller put in the request.
        val feedback = request.copy(taskId = row.taskId.orEmpty())
        var token = tokenManager.getAuthorizationHeader(forceRefresh = false)
        var response = networkDataSource.submitFeedback(token, feedback)
        // One retry with a forced token refresh; a second 401 or 403 falls through to the error
        // branch, and nothing is stored.
        if (response.code() == 401 || response.code() == 403) {
            token = tokenManager.getAuthorizationHeader(forceRefresh = true)
            response = networkDataSource.submitFeedback(token, feedback)
        }
        if (!response.isSuccessful) {
            emit(ErrorState(response.errorBody()?.string() ?: getString(R.string.search_by_image_v2_unknown_error)))
            return@flow
        }
        // Id 0 lets the database assign the key, and the unique index on photo_recognition_id
        // allows only one such row per recognition.
        dao.insertFeedback(UserFeedbackEntity(0, id, feedback.thumbsUp, feedback.reportReason?.value, feedback.otherReasonDetails))
        emit(ResultState(response.body()?.message.orEmpty()))
    }
}
