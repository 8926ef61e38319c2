package app.qa

data class ErrorResult2(val message: String) : QAUiState() {
    /**
     * Logs under the name Error rather than the class name.
     */
    override fun toString(): String = "Error(message=$message)"
}
