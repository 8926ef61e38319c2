/*
 * Declares the recognition service's HTTP calls for Retrofit and the Gson shapes of a task result.
 * Every call takes its Authorization header from the caller and returns the whole Response, so
 * callers can read status codes such as 401. An image goes up as multipart data together with a
 * lang_id part. A task's outcome is read by id through getResult.
 */
package com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.network

import com.google.gson.annotations.SerializedName
import com.sylerel.medical.app.ui.features.qa_service.network.FeedbackRequest
import com.sylerel.medical.app.ui.features.qa_service.network.FeedbackResponse
import com.sylerel.medical.app.ui.features.qa_service.network.PurchaseVerificationRequest
import com.sylerel.medical.app.ui.features.qa_service.network.PurchaseVerificationResponse
import com.sylerel.medical.app.ui.features.qa_service.network.UploadResponse
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface NetworkDataSource {
    /**
     * A leading slash resolves each path from the host root, discarding any path segment of the
     * base URL.
     */
    @Multipart
    @POST("/upload_image/")
    suspend fun uploadImage(
        @Header("Authorization") token: String,
        @Part image: MultipartBody.Part,
        @Part("lang_id") langId: Int
    ): Response<UploadResponse>

    @POST("/verify_purchase")
    suspend fun verifyPurchase(
        @Header("Authorization") token: String,
        @Body request: PurchaseVerificationRequest
    ): Response<PurchaseVerificationResponse>

    @GET("/result/{task_id}")
    suspend fun getResult(
        @Header("Authorization") token: String,
        @Path("task_id") taskId: String
    ): Response<EntitiesTaskResult>

    @POST("/submit-feedback")
    suspend fun submitFeedback(
        @Header("Authorization") token: String,
        @Body feedback: FeedbackRequest
    ): Response<FeedbackResponse>
}

/**
 * state drives polling in Interactor.fetchEntities: "PENDING" waits, "FAILURE" fails with info,
 * and any other value returns result.
 */
data class EntitiesTaskResult(
    @SerializedName("state") val state: String?,
    @SerializedName("result") val result: MaybeEntitiesOutput?,
    @SerializedName("info") val info: String?
)

/**
 * If error is absent from the JSON, Gson leaves it false. Gson does not enforce Kotlin
 * nullability, so fields typed non-null can still arrive null.
 */
data class MaybeEntitiesOutput(
    @SerializedName("error") val error: Boolean,
    @SerializedName("message") val message: String?,
    @SerializedName("improvement_suggestion") val improvementSuggestion: String?,
    @SerializedName("result") val result: PossibleEntities?
)

data class PossibleEntities(@SerializedName("possible_entities") val possibleEntities: List<PossibleEntity>?)

data class PossibleEntity(
    @SerializedName("entity_id") val entityId: Int,
    @SerializedName("name") val name: String,
    @SerializedName("name_en") val nameEn: String?,
    @SerializedName("confidence") val confidence: Float,
    @SerializedName("description") val description: String?
)
