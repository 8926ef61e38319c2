/*
 * UI state that carries a failure message and prints as Error(message=...).
 */
package app.qa

/**
 * Something went wrong
 */
data class ErrorState(val message: String) : QAUiState() {
    override fun toString(): String = "Error(message=$message)"
}
