/*
 * Both accessors return the same single-thread executor, so tasks posted from Java and from Kotlin
 * share one queue.
 */
package app.util

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** The app's background executor: one thread, so posted tasks run in order. */
object AppExecutors {
    private val executor: Executor = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun executor(): Executor = executor

    fun getExecutor(): Executor = executor
}
