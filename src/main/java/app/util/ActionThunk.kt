/*
 * Builds a log message lazily when invoked, with the variant choosing the format.
 */
package app.util

/**
 * variant 0 builds a log message from first (Throwable?) and second (String?).
 */
class ActionThunk(
    val first: Any?,
    val second: Any?,
    val variant: Int
) : () -> Any? {
    /**
     * A null throwable reads as "unknown error", and a null second appears as "null"; any variant
     * other than 0 throws IllegalArgumentException.
     */
    override fun invoke(): Any? {
        return when (variant) {
            0 -> {
                val exception = first as Throwable?
                val exceptionMessage = exception?.message ?: "unknown error"
                val message = "exception crashlyticsRecordException ${exceptionMessage}, with message: ${second as String?}"
                message
            }
            else -> throw IllegalArgumentException("variant $variant")
        }
    }
}
