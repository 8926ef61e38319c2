/*
 * Gson request body for rating a task with thumbs up or down, with an optional report reason and
 * optional free-text details.
 */
package com.sylerel.medical.app.ui.features.qa_service.network

import androidx.annotation.Keep
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import app.auth.FeedbackCategory

/**
 * Keep stops shrinking from stripping this class that Gson reads by reflection.
 */
@Keep
data class FeedbackRequest(
    @SerializedName("task_id")
    val taskId: String,

    @SerializedName("thumbs_up")
    val thumbsUp: Boolean,

    @JsonAdapter(ReportReasonAdapter::class)
    @SerializedName("report_reason")
    val reportReason: FeedbackCategory? = null,

    @SerializedName("other_reason_details")
    val otherReasonDetails: String? = null
)
