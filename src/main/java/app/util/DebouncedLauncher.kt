/*
 * Runs the action at once, then keeps the job active for delayMillis. Calls that arrive while the
 * job is active are dropped. Example: with 600, a call made 300 ms after the first does nothing.
 */
package app.util

import androidx.lifecycle.LifecycleCoroutineScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DebouncedLauncher(
    val jobRef: Ref.ObjectRef<Job?>,
    val scope: LifecycleCoroutineScope,
    val action: suspend (Any?) -> Unit,
    val delayMillis: Long
) : (Any?) -> Unit {

    // Starts a new run only when no earlier run is still active
    override fun invoke(value: Any?) {
        val job = jobRef.element
        if (job == null || job.isCompleted) {
            jobRef.element = scope.launch {
                delayedSuspendAction(action, value, delayMillis)
            }
        }
    }
}
