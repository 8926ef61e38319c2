package app.dispatch

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.language2.LoadFeatureNameAction
import app.language2.OfflineImagesDialog
import app.util.Logger
import com.sylerel.medical.app.ui.features.qa_service.ui.EventStartQA
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import java.util.Objects
import org.greenrobot.eventbus.EventBus

/**
 * One class serves several call sites. kind picks the branch, and target and value must have the
 * types that branch casts to, or a ClassCastException is thrown.
 */
class CallbackDispatcher(private val target: Any, private val kind: Int) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val error = value as Throwable
                // launchWhenResumed holds the error toast until the layout's scope reaches
                // RESUMED.
                (target as ConstraintLayout).findViewTreeLifecycleOwner()?.lifecycleScope
                    ?.launchWhenResumed { ErrorToastCoroutine(error).run() }
            }
            3 -> {
                val isFirstSync = value as Boolean
                // Loading starts only on the first sync. It runs in the dialog view's lifecycle
                // scope, so it ends when that view is destroyed.
                if (isFirstSync) {
                    val dialog = target as OfflineImagesDialog
                    dialog.viewLifecycleOwner.apply {
                        lifecycleScope.launchWhenResumed(LoadFeatureNameAction(dialog))
                    }
                }
            }
            10 -> {
                if (Logger.isLoggable(3)) {
                    Objects.toString(value)
                }
                TrackerUtils.rewarded_ads_success(target as String)
                // Sticky post, so a subscriber that registers later still receives EventStartQA.
                EventBus.getDefault().postSticky(EventStartQA())
            }
        }
    }
}
