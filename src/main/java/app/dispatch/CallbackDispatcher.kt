/*
 * Routes one callback value to one of several UI actions, chosen by the integer kind fixed at
 * construction, so a single function type can act as the observer for many screens. The target
 * supplies the receiver: a layout, a preference, a dialog, a string or an activity. invoke casts
 * both the target and the value to the types its kind expects, so a mismatched pair throws
 * ClassCastException. Kinds 0 and 3 hand their work to a lifecycle scope so it runs only while
 * resumed; the other kinds act at once on the calling thread.
 */
package app.dispatch

import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import org.greenrobot.eventbus.EventBus
import app.language2.loadFeatureNameAction
import app.language2.OfflineImagesDialog
import app.premium.PremiumState
import app.qa2.QAViewModel
import app.recognition.list.ImageNavigationAction
import app.reward.RewardItem
import app.util.Logger
import com.sylerel.medical.app.ui.features.qa_service.ui.EventStartQA
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.ImageRecognitionActivity
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity
import com.sylerel.medical.app.ui.settingscreen.preferences.fontsize.FontSizePreference
import com.sylerel.medical.app.ui.settingscreen.preferences.offlineimages.OfflineImagesPreference
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import java.util.Objects
import kotlinx.coroutines.launch

/**
 * kind selects the branch in invoke. Any value other than 0, 2, 3, 4 or 10 falls through to the
 * image-list navigation branch, so each caller must pair its target type with the matching kind.
 */
class CallbackDispatcher(private val target: Any, private val kind: Int) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val error = value as Throwable
                (target as ConstraintLayout).findViewTreeLifecycleOwner()?.lifecycleScope?.launchWhenResumed {
                    ErrorToastCoroutine(error).run()
                }
            }
            2 -> {
                val size = value as Int
                val preference = target as FontSizePreference
                // The size is stored first and notifyChanged follows, so the preference view is
                // rebound after the new value is already persisted.
                preference.persistInt(size)
                preference.notifyChanged()
            }
            3 -> {
                val isFirstSync = value as Boolean
                // Only the first sync starts the load; a false value does nothing.
                if (isFirstSync) {
                    val dialog = target as OfflineImagesDialog
                    dialog.viewLifecycleOwner.apply {
                        // Uses the dialog's view lifecycle, so the action suspends until that view
                        // is resumed and is cancelled when the view is destroyed.
                        lifecycleScope.launchWhenResumed { loadFeatureNameAction(dialog) }
                    }
                }
            }
            4 -> {
                val enabled = value as Boolean
                val preference = target as OfflineImagesPreference
                preference.persistBoolean(enabled)
                preference.notifyChanged()
            }
            10 -> {
                val item = value as RewardItem
                if (Logger.isLoggable(Log.DEBUG)) {
                    Objects.toString(item)
                }
                // Here the target is the place string for the analytics event. Because the post is
                // sticky, EventStartQA is also delivered to subscribers that register later.
                TrackerUtils.rewarded_ads_success(target as String)
                EventBus.getDefault().postSticky(EventStartQA())
            }
            else -> {
                val view = value as View
                val activity = target as ImageRecognitionActivity
                val current: Int? = activity.navController.currentDestination?.id
                // Navigation proceeds only from irListFragment. From any other destination, or
                // when there is none, a warning is logged and nothing else happens.
                if (current == null || current != R.id.irListFragment) {
                    if (Logger.isLoggable(Log.WARN)) {
                        Log.w("ImageRecognitionActivity", "Unexpected current destination: $current")
                    }
                } else {
                    // navigate throws IllegalArgumentException when the action is not valid from
                    // the current destination; it is caught and logged instead of propagating.
                    try {
                        val action = ImageNavigationAction(-1L)
                        activity.navController.navigate(action)
                    } catch (e: IllegalArgumentException) {
                        Logger.logError("ImageRecognitionActivity", e) { "Navigation failed: ${e.message}" }
                    }
                }
            }
        }
    }
}
