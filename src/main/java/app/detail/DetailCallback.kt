/*
 * Acts as a one-argument function whose action is picked by kind: 0 sets up a link preview, 1
 * prints an error, and any other kind handles a View click.
 */
package app.detail

import android.view.View
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

class DetailCallback(
    private val owner: LinkInfoBottomSheet,
    private val kind: Int
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val a = p1 as LinkPreviewState?
                owner.lifecycleScope.launch {
                    LinkPreviewSetup(owner, a).setup()
                }
            }
            1 -> {
                val a = p1 as Throwable?
                owner.lifecycleScope.launch {
                    a?.printStackTrace()
                }
            }
            2 -> LinkInfoBottomSheet.onButtonClick(owner, p1 as View)
            else -> LinkInfoBottomSheet.onButtonClick(owner, p1 as View)
        }
        return
    }
}
