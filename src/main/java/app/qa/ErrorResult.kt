package app.qa

/**
 * Error during a QA or feedback request.
 */
data class ErrorResult(val message: String) : QAResult() {
    /**
     * Same text format as ErrorState, so log output alone cannot tell the two apart.
     */
    override fun toString(): String = "Error(message=$message)"
}
