/*
 * Creates a DebouncedLauncher with an empty job reference of its own, so each launcher tracks only
 * its own runs.
 */
package app.util

import androidx.lifecycle.LifecycleCoroutineScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

fun debounce(delayValue: Long, coroutineScope: LifecycleCoroutineScope, destinationFunction: suspend (Any?) -> Unit): DebouncedLauncher {
    val ref = Ref.ObjectRef<Job?>()
    return DebouncedLauncher(ref, coroutineScope, destinationFunction, delayValue)
}
