/*
 * Suspends until the MotionLayout finishes its current transition. It returns at once when
 * progress is exactly 0 or 1, since the layout is then at rest. Otherwise it adds a one-shot
 * listener that removes itself and resumes the coroutine on completion, and cancelling the
 * coroutine removes the listener too.
 */
package app.ads.rewarded

import androidx.constraintlayout.motion.widget.MotionLayout
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Приостанавливает выполнение до завершения анимации MotionLayout.
 */
suspend fun MotionLayout.awaitTransitionEnd() {
    val layout = this
    // Only the progress value is checked, so a layout paused at 0.4 with nothing running waits
    // until some transition completes.
    if (layout.progress == 0f || layout.progress == 1f) return
    suspendCancellableCoroutine { continuation ->
        val listener = object : MotionLayout.TransitionListener {
            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                motionLayout?.removeTransitionListener(this)
                // Stops the continuation from being resumed after it has been cancelled.
                if (continuation.isActive) {
                    continuation.resume(Unit)
                }
            }

            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {}
            override fun onTransitionTrigger(
                motionLayout: MotionLayout?,
                triggerId: Int,
                positive: Boolean,
                progress: Float
            ) {
            }

            override fun onTransitionChange(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int,
                progress: Float
            ) {
            }
        }

        layout.addTransitionListener(listener)

        // Removes the listener on cancellation so the listener and the continuation it holds don't
        // stay on the layout.
        continuation.invokeOnCancellation {
            layout.removeTransitionListener(listener)
        }
    }
}
