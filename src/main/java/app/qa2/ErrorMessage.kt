/*
 * An error text whose toString prints as Error(message=...).
 */
package app.qa2

data class ErrorMessage(val message: String) {
    override fun toString(): String = "Error(message=$message)"
}
