package app.qa

/**
 * We have a **taskId** and wait for its answer
 */
data class ProcessingState(val taskId: String) : QAUiState() {
    /**
     * Prints "Processing" without the State suffix.
     */
    override fun toString(): String = "Processing(taskId=$taskId)"
}
