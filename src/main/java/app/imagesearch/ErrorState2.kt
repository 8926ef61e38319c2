package app.imagesearch

data class ErrorState2(val message: String, val buttonRetry: Boolean) : UiState() {
    /**
     * toString reports the class as Error, not ErrorState2.
     */
    override fun toString(): String = "Error(message=$message, buttonRetry=$buttonRetry)"
}
