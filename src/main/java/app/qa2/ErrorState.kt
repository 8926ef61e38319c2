/*
 * QADetailState for a failure. Its message is shown in the status text.
 */
package app.qa2

data class ErrorState(val message: String) : QADetailState() {
    override fun toString(): String = "Error(message=$message)"
}
