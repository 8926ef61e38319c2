/*
 * Gives the QA screens one entry point for asking questions, getting answers with citations and
 * submitting feedback, backed by a Room DAO and a lazily built Retrofit service. The base URL,
 * cache delay and retry count are read from application settings on every access, not stored.
 * Storage operations delegate to small callable objects, and network work is exposed as cold flows
 * that run only when collected.
 */
package app.qa

import androidx.room.withTransaction
import api.RetrofitFactory
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.ui.features.qa_service.network.ApiQAService
import com.sylerel.medical.app.ui.features.qa_service.network.QARequest
import com.sylerel.medical.app.ui.features.qa_service.network.FeedbackRequest
import app.auth.TokenManager
import app.qa.data.QAData

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

class QaWithCitationsRepository(
    val authRepo: TokenManager,
    val dao: QuestionDao,
    val ioDispatcher: CoroutineDispatcher
) {
    val dispatcher: CoroutineDispatcher get() = ioDispatcher
    val qaDao: QuestionDao get() = dao

    /**
     * The service is built on first use, so the base URL in effect at that moment stays fixed for
     * the life of this repository. The !! throws if the factory returns null.
     */
    private val apiServiceLazy: Lazy<ApiQAService> = lazy {
        RetrofitFactory.createRetrofit(baseUrl)!!.create(ApiQAService::class.java)
    }

    fun getApiService(): ApiQAService = apiServiceLazy.value

    /**
     * Read on every access, so a changed remote config applies without recreating the repository.
     */
    val cacheDuration: Long get() = MyApplication.instance.getSettings().qaCitationsParams.delay

    @JvmName("cacheDurationOf")
    fun getCacheDuration() = cacheDuration

    val CACHE_DURATION: Long get() = cacheDuration

    val retryCount: Int get() = MyApplication.instance.getSettings().qaCitationsParams.retryCount

    /**
     * Stores the question with its citations and returns the stored copy.
     */
    suspend fun saveQuestion(qa: QaWithCitation): QaWithCitation = SaveQuestionLambda(this, qa)()

    suspend fun deleteQuestion(qa: QaWithCitation) = DeleteQuestionLambda(this, qa)()

    suspend fun loadAnswer(questionId: Int): QAData = LoadQuestionLambda(this, questionId)()

    /**
     * SubmitFeedbackFlow calls this only after the server has accepted the feedback.
     */
    suspend fun insertFeedback(feedback: Feedback) = dao.db.withTransaction { dao.feedbackInsertAdapter.insert(feedback) }

    fun observeQaFirst(taskId: String?, request: QARequest): Flow<Any> = flow { QaFlow(this@QaWithCitationsRepository, taskId, request).invoke(this) }

    fun observeQaWithCitations(request: QARequest): Flow<Any> = flow(FetchQaWithCitationsFlow(this, request))

    /**
     * Exceptions thrown while submitting are turned into an emitted ErrorResult through
     * FlowErrorMapper kind 0, so collectors receive an item instead of a failure.
     */
    fun observeSubmitFeedback(request: FeedbackRequest, questionId: Int): Flow<Any> =
        flow { SubmitFeedbackFlow(this@QaWithCitationsRepository, request, questionId).execute(this) }
            .catch { FlowErrorMapper(0).handleError(this, it) }

    companion object {
        val baseUrl: String get() = MyApplication.instance.getSettings().qaCitationsParams.url

        /**
         * The token manager and the repository both use Dispatchers.IO, and the token manager also
         * uses the current base URL.
         */
        fun create(): QaWithCitationsRepository = QaWithCitationsRepository(
            TokenManager(Dispatchers.IO, baseUrl),
            QaDatabaseHolder.getDatabase(MyApplication.appContext).getQaDao(),
            Dispatchers.IO
        )
    }
}
