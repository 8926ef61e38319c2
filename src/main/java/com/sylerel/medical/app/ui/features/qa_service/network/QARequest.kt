/*
 * Request body for a QA submission, holding the question text and a language id, with helpers to
 * shorten and check the question before it is sent.
 */
package com.sylerel.medical.app.ui.features.qa_service.network

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.sylerel.medical.app.application.MyApplication
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

@Keep
data class QARequest(
    @SerializedName("question") val question: String,
    @SerializedName("lang_id") val langId: Int
) {

    /**
     * Takes the first 1000 characters and trims after that, so a question with leading spaces can
     * end up shorter than 1000; langId is left as it was.
     */
    fun validateAndTruncateInfo(): QARequest {
        return copy(
            question = question.take(1000).trim()
        )
    }

    /**
     * Returns a localized error message, or null when the question is acceptable. The empty check
     * runs on untrimmed text, so "   " passes it, splits to 0 words and gets the too-short
     * message.
     */
    fun validateInfo(): String? {
        if (question.isEmpty()) {
            return MyApplication.getContext().getString(R.string.question_answer_empty_desc_error)
        }

        // Runs of whitespace count as one separator, so "chest  pain now" gives 3 words and
        // passes.
        val wordCount = question.trim()
            .split("\\s+".toRegex())
            .filter { it.isNotEmpty() }
            .size

        if (wordCount < 3) {
            return MyApplication.getContext()
                .getString(R.string.question_answer_very_short_description, 3)
        }

        return null // No validation error
    }
}
