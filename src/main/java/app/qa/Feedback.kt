/*
 * Holds one thumbs-up or thumbs-down vote with optional report reasons.
 */
package app.qa

data class Feedback(
    @JvmField val feedbackId: Int,
    @JvmField val thumbsUp: Boolean,
    @JvmField val reportReason: String?,
    @JvmField val otherReasonDetails: String?
)
