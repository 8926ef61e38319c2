/*
 * Feedback state wrapping the loaded Feedback value.
 */
package app.qa

data class FeedbackLoaded(val feedback: Feedback?) : QAUiState() {
    /**
     * Logs under the name Result; feedback may be null.
     */
    override fun toString(): String = "Result(feedback=$feedback)"
}
