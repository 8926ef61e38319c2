package webview

import android.view.View
import android.view.animation.Animation
import com.devanna.utils.FinestWebViewActivity

/**
 * Hides G0 once an animation ends; the start and repeat callbacks need no action.
 */
class HideOnAnimationEndListener(private val activity: FinestWebViewActivity) :
    Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        activity.G0!!.visibility = View.GONE
    }
}
