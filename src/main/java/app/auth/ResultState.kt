/*
 * Feedback state holding a result message, printed as Result(message=...).
 */
package app.auth

data class ResultState(val message: String) : FeedbackState() {
    override fun toString(): String = "Result(message=$message)"
}
