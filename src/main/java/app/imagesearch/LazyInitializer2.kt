package app.imagesearch

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import app.detail.DetailActivity2
import app.detail.LinkInfoBottomSheet
import app.detail.runActivityTask
import app.detail.runSheetTask
import app.extensions.lifecycleScopeOf
import app.layouts.runLayoutTask
import app.qa.QAUiState
import com.sylerel.medical.app.ads.proxy.ProxyReceiver
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import kotlinx.coroutines.launch

// Deferred actions and values, selected by actionId.
class LazyInitializer2(
    val arg: Any?,
    val actionId: Int
) : Function0<Any?> {

    override fun invoke(): Any? {

        val arg = this.arg

        return when (actionId) {
            3 -> {
                val activity = arg as ItemsListActivity
                activity.finishAndRemoveTask()
            }
            4 -> {
                val rootView = arg as ConstraintLayout
                lifecycleScopeOf(rootView)
                    .launchWhenResumed {
                        runLayoutTask()
                    }
                Unit
            }
            5 -> {
                val throwable = arg as Throwable?
                val msg = throwable?.message ?: "unknown error"
                "exception crashlyticsRecordException $msg}"
            }
            6 -> {
                val receiver = arg as ProxyReceiver
                ProxyReceiver.creationErrorMessage(receiver)
            }
            12 -> {
                (arg as DetailActivity2).lifecycleScope.launch {
                    runActivityTask()
                }
                Unit
            }
            15 -> {
                (arg as LinkInfoBottomSheet).lifecycleScope.launch {
                    runSheetTask()
                }
                Unit
            }
            18 -> {
                val state = arg as QAUiState?
                "renderFeedback state: $state}"
            }

            else -> throw IllegalArgumentException("kind $actionId")
        }
    }
}
