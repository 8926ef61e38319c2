/*
 * One feedback: the vote plus an optional report reason and details.
 */
package app.imagesearch.model

data class FeedbackSummary(val reportReason: String?, val otherReasonDetails: String?, val upvoted: Boolean)
