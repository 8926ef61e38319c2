/*
 * A double-checked lazy value: the volatile field gives the fast path, and the lock makes sure
 * only one thread runs the initializer.
 */
package app.util

/**
 * Builds its value once under its own lock; a value set back to null is built anew by the next get().
 */
class LazyHolder(private val initializer: () -> Any?) {
    @Volatile
    var value: Any? = null

    /**
     * A null result is stored but looks unset, so the next get() runs initializer again.
     */
    fun get(): Any? = value ?: synchronized(this) { value ?: initializer().also { value = it } }
}
