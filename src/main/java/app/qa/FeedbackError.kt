/*
 * Feedback state holding the text of a failed check.
 */
package app.qa

data class FeedbackError(val message: String) : QAUiState() {
    /**
     * Logs under the name Error rather than the class name.
     */
    override fun toString(): String = "Error(message=$message)"
}
