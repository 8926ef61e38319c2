/*
 * Retrofit interface for the QA backend, and every call sends the caller's token in the
 * Authorization header. qa and qaExamples only return a task id, so the answer has to be fetched
 * afterwards through getResult with that id. Feedback and purchase verification are separate
 * single calls. Results come wrapped in Response, so a non-2xx reply does not throw and must be
 * checked with isSuccessful.
 */
package com.sylerel.medical.app.ui.features.qa_service.network

import androidx.annotation.Keep
import com.sylerel.medical.app.ui.features.common.network.FeedbackRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

@Keep
interface ApiQAService {

    @POST("/qa/")
    suspend fun qa(
        @Header("Authorization") token: String,
        @Body request: QARequest
    ): Response<UploadResponse>

    @POST("/qa_examples/")
    suspend fun qaExamples(
        @Header("Authorization") token: String,
        @Body request: QARequest
    ): Response<UploadResponse>

    @GET("/result/{task_id}")
    suspend fun getResult(
        @Header("Authorization") token: String,
        @Path("task_id") taskId: String
    ): Response<TaskResultResponse>

    @POST("/submit-feedback")
    suspend fun submitFeedback(
        @Header("Authorization") token: String,
        @Body feedback: FeedbackRequest
    ): Response<FeedbackResponse>

    @POST("/verify_purchase")
    suspend fun verifyPurchase(
        @Header("Authorization") token: String,
        @Body request: PurchaseVerificationRequest
    ): Response<PurchaseVerificationResponse>
}
