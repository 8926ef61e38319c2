/*
 * Upload response; Gson maps the JSON field task_id onto taskId.
 */
package com.sylerel.medical.app.ui.features.search_by_images.network

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UploadResponse(
    @SerializedName("task_id")
    val taskId: String,
)
