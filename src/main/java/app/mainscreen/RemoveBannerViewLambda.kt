package app.mainscreen

import android.widget.FrameLayout

class RemoveBannerViewLambda(
    private val fragment: MainScreenActivity
) {
    /**
     * Returns null when no progress bar is held. Clearing the field makes repeat calls do nothing.
     */
    suspend operator fun invoke(): Unit? {
        return fragment.progressBar?.let { pb ->
            (pb.parent as? FrameLayout)?.removeView(pb)
            fragment.progressBar = null
        }
    }
}
