/*
 * Supplies a logged message when invoked.
 */
package app.util

/**
 * Log text for a file that could not be read.
 */
class MessageThunk(private val fileName: String?, private val kind: Int) : () -> Any? {
    /**
     * A null fileName gives "Failed to read file null".
     */
    override fun invoke(): Any? = "Failed to read file $fileName"
}
