/*
 * Removes the activity's progress bar from the screen and clears the field.
 */
package app.mainscreen

import android.widget.FrameLayout

class HideProgressBarLambda(
    private val activity: MainScreenActivity
) {
    /**
     * Returns null when no progress bar is held. Clearing the field makes repeat calls do nothing.
     */
    suspend operator fun invoke(): Unit? {
        // A bar whose parent is not a FrameLayout is still forgotten; the result is Unit whenever
        // a bar was held.
        return activity.progressBar?.let { pb ->
            (pb.parent as? FrameLayout)?.removeView(pb)
            activity.progressBar = null
        }
    }
}
