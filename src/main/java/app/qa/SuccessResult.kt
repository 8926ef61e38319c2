/*
 * Result that holds the server's message after a successful request.
 */
package app.qa

/**
 * Response message received.
 */
data class SuccessResult(val message: String) : QAResult() {
    override fun toString(): String = "Result(message=$message)"
}
