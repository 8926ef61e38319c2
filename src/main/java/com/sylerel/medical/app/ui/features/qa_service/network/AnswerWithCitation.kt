/*
 * Gson model of an answer from the QA service, together with the citations backing it.
 */
package com.sylerel.medical.app.ui.features.qa_service.network

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AnswerWithCitation(
    @SerializedName("answer") val answer: String,
    @SerializedName("citations") val citations: List<Citation>
)
