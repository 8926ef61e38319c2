package webview

import android.view.View
import android.view.animation.Animation
import com.devanna.utils.FinestWebViewActivity

/**
 * Hides menuLayout once an animation ends; the start and repeat callbacks need no action.
 */
class HideOnAnimationEndListener(private val activity: FinestWebViewActivity) :
    Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        activity.menuLayout!!.visibility = View.GONE
    }
}
