/*
 * Response for a task: a state string, a map of string keys to scores, and optional info.
 */
package com.sylerel.medical.app.ui.features.search_by_images.network

import androidx.annotation.Keep

@Keep
data class TaskResultResponse(
    val state: String,
    val result: Map<String, Double>,
    val info: String?,
)
