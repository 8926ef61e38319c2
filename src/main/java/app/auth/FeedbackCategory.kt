/*
 * Four fixed down-rating reasons, with OTHER as the catch-all; each value is its constant's name
 * in lower case.
 */
package app.auth

/**
 * Why an answer or a recognition was rated down; value is the report_reason sent to the server.
 */
enum class FeedbackCategory(val value: String) {
    INCORRECT("incorrect"),
    IRRELEVANT("irrelevant"),
    INCOMPLETE("incomplete"),
    OTHER("other")
}
