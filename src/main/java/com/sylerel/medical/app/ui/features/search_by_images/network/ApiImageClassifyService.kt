/*
 * Declares the Retrofit endpoints for image classification. Both send the token in an
 * Authorization header. uploadImage posts the image as a multipart part and returns a task id, and
 * getResult fetches the outcome of that task.
 */
package com.sylerel.medical.app.ui.features.search_by_images.network

import androidx.annotation.Keep
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * Kept through shrinking so Retrofit can read the interface and its annotations by reflection.
 */
@Keep
interface ApiImageClassifyService {

    /**
     * A Response is returned, so HTTP error statuses arrive as a value whose body is null instead
     * of being thrown.
     */
    @Multipart
    @POST("/upload_image/")
    suspend fun uploadImage(
        @Header("Authorization") token: String,
        @Part file: MultipartBody.Part,
    ): Response<UploadResponse>

    /**
     * This returns a Call, so the caller must execute or enqueue it to send the request.
     */
    @GET("/result/{task_id}")
    fun getResult(
        @Header("Authorization") token: String,
        @Path("task_id") taskId: String,
    ): Call<TaskResultResponse>
}
