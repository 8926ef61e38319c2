/*
 * One Function0 covers many unrelated deferred calls. The arg is cast to the type its actionId
 * expects, then the call either starts work on that object or builds a log message. Launching
 * branches return Unit, message branches return a String, and 14 returns a view model. An arg of
 * the wrong type throws ClassCastException.
 */
package app.imagesearch

import android.net.Uri
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.database.fts.RefContentDbHelper
import app.detail.DetailContentFragment
import app.detail.DetailViewModel
import com.sylerel.medical.app.data.providers.RefContentProvider
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import app.detail.LinkInfoBottomSheet
import app.detail.runActivityTask
import app.detail.runSheetTask
import app.dispatch.RefreshWatchLaterAction
import app.qa.QAUiState
import com.sylerel.medical.app.ads.proxy.ProxyReceiver
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.ImageRecognitionActivity
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import kotlinx.coroutines.launch

// Deferred actions and values, selected by actionId.
class DeferredCall(
    val arg: Any?,
    val actionId: Int
) : Function0<Any?> {

    override fun invoke(): Any? {

        val arg = this.arg

        return when (actionId) {
            3 -> {
                val activity = arg as ItemsListActivity
                // finishAndRemoveTask also takes the task out of the recents list.
                activity.finishAndRemoveTask()
            }
            4 -> {
                val rootView = arg as ConstraintLayout
                // A view not attached to a lifecycle owner launches nothing; otherwise the refresh
                // waits until the owner is resumed.
                rootView.findViewTreeLifecycleOwner()?.lifecycleScope
                    ?.launchWhenResumed {
                        RefreshWatchLaterAction()()
                    }
                Unit
            }
            5 -> {
                // A null throwable gives a message with "unknown error".
                val throwable = arg as Throwable?
                val msg = throwable?.message ?: "unknown error"
                "exception crashlyticsRecordException $msg}"
            }
            6 -> {
                val receiver = arg as ProxyReceiver
                ProxyReceiver.creationErrorMessage(receiver)
            }
            7 -> {
                arg as RefContentDbHelper
                "openFTS - name:${
                    RefContentDbHelper.ftsDbFileName()
                },  m_fts?.close() failed"
            }

            8 -> {
                val uri = arg as Uri?
                RefContentProvider.uriMatcher
                "query uri$uri"
            }
            12 -> {
                (arg as DetailActivity).lifecycleScope.launch {
                    runActivityTask()
                }
                Unit
            }
            13 -> {
                val activity = arg as DetailActivity
                activity.finishAndRemoveTask()
            }

            14 -> {
                val fragment = arg as DetailContentFragment
                // Scoped to the activity, so the fragment gets the same DetailViewModel as the
                // activity and its other fragments.
                ViewModelProvider(fragment.requireActivity())
                    .get(DetailViewModel::class.java)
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

            else -> {
                // Every id not listed above lands here and needs an IllegalArgumentException as
                // its arg.
                val e = arg as IllegalArgumentException
                ImageRecognitionActivity.DEFAULT_FLAGS
                "Navigation failed: ${e.message}"
            }
        }
    }
}
