package com.sylerel.medical.app.ui.features.qa_service.network

import androidx.annotation.Keep

/**
 * Reply when polling getResult; result and info may be null depending on state.
 */
@Keep
data class TaskResultResponse(
    val state: String,
    val result: AnswerWithCitation?,
    val info: String?
)
