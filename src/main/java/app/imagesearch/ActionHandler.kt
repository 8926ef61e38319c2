/*
 * Supplies a log message for its kind; any other kind, say 3, gives "failure (kind 3)".
 */
package app.imagesearch

/**
 * Log message suppliers chosen by kind: 20 for a failed link list request, 26 for a failed
 * Firebase start.
 */
class ActionHandler(private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        20 -> "links request failed"
        26 -> "Firebase initialization failed"
        else -> "failure (kind $kind)"
    }
}
