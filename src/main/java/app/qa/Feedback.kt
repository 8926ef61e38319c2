package app.qa

/**
 * A rating of an answer; both reason fields may be null.
 */
data class Feedback(
    val feedbackId: Int,
    val thumbsUp: Boolean,
    val reportReason: String?,
    val otherReasonDetails: String?
)
