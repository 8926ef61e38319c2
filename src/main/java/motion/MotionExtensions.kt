/*
 * Lets a coroutine suspend until a MotionLayout's transition completes, using a one-shot listener
 * that is detached on completion or cancellation.
 */
package motion

import androidx.constraintlayout.motion.widget.MotionLayout
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Returns once the running transition has reached its start or end.
 */
suspend fun MotionLayout.awaitTransitionEnd() {
    // Progress of exactly 0 or 1 means no transition is under way, so waiting could hang on a
    // completion that never comes.
    if (progress == 0f || progress == 1f) return
    suspendCancellableCoroutine { continuation ->
        val listener = object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) = Unit
            override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) = Unit
            override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) = Unit
            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                removeTransitionListener(this)
                // Skipped when the coroutine has already been cancelled.
                if (continuation.isActive) continuation.resume(Unit)
            }
        }
        addTransitionListener(listener)
        // Cancellation removes the listener, so it does not outlive the wait.
        continuation.invokeOnCancellation { removeTransitionListener(listener) }
    }
}
