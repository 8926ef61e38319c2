package com.sylerel.medical.app.ui.features.qa_service.network

import androidx.annotation.Keep

/**
 * Reply to submitFeedback; Gson fills message from the JSON key of the same name.
 */
@Keep
data class FeedbackResponse(
    val message: String
)
