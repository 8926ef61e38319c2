/*
 * Feedback state holding an error message, printed as Error(message=...).
 */
package app.auth

data class ErrorState(val message: String) : FeedbackState() {
    override fun toString(): String = "Error(message=$message)"
}
