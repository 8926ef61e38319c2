/*
 * An error UI state carrying a message and the buttonRetry flag.
 */
package app.imagesearch

data class ErrorUiState(val message: String, val buttonRetry: Boolean) : UiState() {
    /**
     * toString reports the class as Error, not ErrorUiState.
     */
    override fun toString(): String = "Error(message=$message, buttonRetry=$buttonRetry)"
}
