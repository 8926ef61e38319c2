/*
 * Gson maps the JSON keys url, delay and retry_count; the Kotlin defaults cover direct
 * construction.
 */
package app.searchimage

import com.google.gson.annotations.SerializedName

data class ImageSearchParams(
    @SerializedName("url") val url: String = "",
    @SerializedName("delay") val delay: Long = 2000,
    @SerializedName("retry_count") val retryCount: Int = 30
)
