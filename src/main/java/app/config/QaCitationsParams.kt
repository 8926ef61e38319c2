/*
 * With no config, the defaults give an empty url, which hides the service, and 30 polls;
 * stringValue returns the url alone.
 */
package app.config

import androidx.annotation.Keep

/**
 * Service parameters of questions and answers with citations: the service url (empty hides the
 * service), the answer cache time in ms and how often a task result is polled.
 */
@Keep
data class QaCitationsParams(val url: String = "", val delay: Long = 0L, val retryCount: Int = 30) {
    fun stringValue(): String = url
}
