package com.sylerel.medical.app.ui.features.qa_service.network

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Gson model linking an answer to a source article by id, along with the quoted passages.
 */
@Keep
data class Citation(
    @SerializedName("article_id") val articleId: Int,
    @SerializedName("source_text") val sourceText: List<String>
)
