package com.sylerel.medical.app.ui.features.qa_service.network

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Reply to qa and qaExamples, giving the task id later passed to getResult.
 */
@Keep
data class UploadResponse(
    @SerializedName("task_id") val taskId: String
)
