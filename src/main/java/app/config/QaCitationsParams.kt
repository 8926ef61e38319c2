package app.config

import androidx.annotation.Keep

/**
 * Service parameters of questions and answers with citations; an empty url hides the service.
 */
@Keep
data class QaCitationsParams(val url: String = "") {
    fun stringValue(): String = url
}
