package app.billing2

import app.callbacks.ErrorCallback
import app.callbacks.MessageCallback
import app.callbacks.ResultCallback
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.os.CancellationSignal
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.fragment.app.SpecialEffectsController
import androidx.lifecycle.lifecycleScope
import androidx.palette.graphics.Palette
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.navigation.NavigationView
import com.google.firebase.inappmessaging.internal.AnalyticsEventsManager
import com.google.firebase.inappmessaging.internal.DisplayCallbacksImpl
import com.google.firebase.inappmessaging.internal.InAppMessageStreamManager
import com.google.firebase.inappmessaging.internal.ProgramaticContextualTriggers
import com.google.firebase.inappmessaging.internal.RateLimitProto
import com.google.firebase.inappmessaging.internal.RateLimiterClient
import com.google.firebase.inappmessaging.internal.injection.modules.ProgrammaticContextualTriggerFlowableModule
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.internal.firebase.inappmessaging.v1.sdkserving.FetchEligibleCampaignsResponse
import com.sylerel.medical.app.ads.adsnetworks.admob.AdMobMessageSupplier
import com.sylerel.medical.app.ads.adsnetworks.admob.InterstitialAdsHelperAdMob
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.ui.features.common.reminder.ReminderWorker
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.launch
import app.detail.BaseDetailActivity
import app.events.TriggerEmitter
import app.export.SaveFileHost
import java.util.concurrent.TimeUnit
import app.util.AppExecutors
import app.util.Logger

// Forwards each callback interface to the wrapped target; [kind] selects the
// behaviour where several targets share the same interface.
class CallbackAdapter(
    val target: Any,
    val kind: Int,
) : ActivityResultCallback<Any?>, ProgramaticContextualTriggers.Listener, InputConnectionCompat.OnCommitContentListener, CancellationSignal.OnCancelListener, SynchronizationGuard.CriticalSection<Any?>, AccessibilityViewCommand, CanvasCompat.CanvasOperation, MessageCallback, ResultCallback, ErrorCallback, SuccessContinuation<Any?, Any?>, OnPaidEventListener, OnSuccessListener<Any?>, Palette.PaletteAsyncListener {

    /**
     * The meaning of `kind` depends on the caller. 1 is a Boolean result for ItemsListActivity, 3
     * passes the raw result to a function target, and anything else is an ActivityResult for a
     * file save.
     */
    override fun onActivityResult(o: Any?) {
        val t = target
        when (kind) {
            1 -> {
                val it = o as Boolean
                val activity = t as ItemsListActivity
                Logger.isLoggable(3)
                // Reminders are only scheduled when the result is true. A false result schedules
                // nothing and leaves any earlier reminders queued.
                if (it) {
                    val workManager = WorkManager.getInstance(activity.baseContext)
                    val string = MyApplication.appContext.getString(R.string.reminder_title_1)
                    val string2 = MyApplication.appContext.getString(R.string.reminder_text_1)
                    val string3 = MyApplication.appContext.getString(R.string.reminder_title_2)
                    val string4 = MyApplication.appContext.getString(R.string.reminder_text_2)
                    val string5 = MyApplication.appContext.getString(R.string.reminder_title_3)
                    val string6 = MyApplication.appContext.getString(R.string.reminder_text_3)
                    Logger.isLoggable(3)
                    // Each cancel tag is "reminder_N_" plus this suffix, which gives the same
                    // strings as the addTag calls below. If either side changes alone, old
                    // reminders are no longer cancelled.
                    val tag = "com.example.medical.terminology.dictionary.search.terms.vocabulary"
                    val stringBuilder = StringBuilder()
                    stringBuilder.append("reminder_1_")
                    stringBuilder.append(tag)
                    workManager.cancelAllWorkByTag(stringBuilder.toString())
                    val tag2 = "com.example.medical.terminology.dictionary.search.terms.vocabulary"
                    val stringBuilder2 = StringBuilder()
                    stringBuilder2.append("reminder_2_")
                    stringBuilder2.append(tag2)
                    workManager.cancelAllWorkByTag(stringBuilder2.toString())
                    val tag3 = "com.example.medical.terminology.dictionary.search.terms.vocabulary"
                    val stringBuilder3 = StringBuilder()
                    stringBuilder3.append("reminder_3_")
                    stringBuilder3.append(tag3)
                    workManager.cancelAllWorkByTag(stringBuilder3.toString())
                    val dataBuilder = Data.Builder()
                    // Each reminder's input data carries exactly two keys, "title" and
                    // "content_text", filled from its string resources.
                    for (pair in arrayOf<Pair<String, Any?>>("title" to string, "content_text" to string2)) {
                        dataBuilder.put(pair.first, pair.second)
                    }
                    val build = dataBuilder.build()
                    val dataBuilder2 = Data.Builder()
                    for (pair in arrayOf<Pair<String, Any?>>("title" to string3, "content_text" to string4)) {
                        dataBuilder2.put(pair.first, pair.second)
                    }
                    val build2 = dataBuilder2.build()
                    val dataBuilder3 = Data.Builder()
                    for (pair in arrayOf<Pair<String, Any?>>("title" to string5, "content_text" to string6)) {
                        dataBuilder3.put(pair.first, pair.second)
                    }
                    val build3 = dataBuilder3.build()
                    // NOT_REQUIRED lets the reminders run with no connection.
                    val constraintsBuild = Constraints.Builder().setRequiredNetworkType(NetworkType.NOT_REQUIRED).build()
                    // Each delay is counted from now, not from the previous reminder. The three
                    // fire about 24, 48 and 96 hours after the grant.
                    val oneTimeWorkRequestBuildAddTag = OneTimeWorkRequest.Builder(ReminderWorker::class.java).setInitialDelay(24L, TimeUnit.HOURS).setConstraints(constraintsBuild).setInputData(build).addTag("reminder_1_com.example.medical.terminology.dictionary.search.terms.vocabulary").build()
                    val oneTimeWorkRequestBuildAddTag2 = OneTimeWorkRequest.Builder(ReminderWorker::class.java).setInitialDelay(48L, TimeUnit.HOURS).setConstraints(constraintsBuild).setInputData(build2).addTag("reminder_2_com.example.medical.terminology.dictionary.search.terms.vocabulary").build()
                    val oneTimeWorkRequestBuildAddTag3 = OneTimeWorkRequest.Builder(ReminderWorker::class.java).setInitialDelay(96L, TimeUnit.HOURS).setConstraints(constraintsBuild).setInputData(build3).addTag("reminder_3_com.example.medical.terminology.dictionary.search.terms.vocabulary").build()
                    val listOf = listOf("reminder_1_com.example.medical.terminology.dictionary.search.terms.vocabulary" to oneTimeWorkRequestBuildAddTag, "reminder_2_com.example.medical.terminology.dictionary.search.terms.vocabulary" to oneTimeWorkRequestBuildAddTag2, "reminder_3_com.example.medical.terminology.dictionary.search.terms.vocabulary" to oneTimeWorkRequestBuildAddTag3)
                    for (pair2 in listOf) {
                        // Each unique work name equals its tag. REPLACE means a repeat grant
                        // restarts all three delays instead of adding duplicate reminders.
                        workManager.enqueueUniqueWork(pair2.first, ExistingWorkPolicy.REPLACE, pair2.second)
                    }
                    Logger.isLoggable(3)
                } else {
                    Logger.isLoggable(3)
                }
            }
            // The cast is unchecked. A target that is not a one-argument function fails at invoke
            // time.
            3 -> (t as Function1<Any?, Unit>).invoke(o)
            else -> {
                val it2 = o as ActivityResult
                // -1 is Activity.RESULT_OK. Any other result, including a cancelled picker, is
                // ignored without a message.
                if (it2.getResultCode() == -1) {
                    val host = t as SaveFileHost
                    host.onPickerResult()
                    val data = it2.getData()
                    val data2 = data?.data
                    if (data2 != null) {
                        // Cancelling the previous job means only one write runs at a time. The new
                        // job is tied to the host's lifecycle and stops when the host is
                        // destroyed.
                        host.saveJob?.cancel()
                        host.saveJob = host.lifecycleScope.launch {
                            host.saveToUri(data2)
                        }
                    } else {
                        // An OK result with no URI is reported as an error rather than ignored.
                        host.showError(host.getString(R.string.file_not_selected_for_save))
                    }
                }
            }
        }
    }

    override fun run() {
        DisplayCallbacksImpl.g(target as DisplayCallbacksImpl)
    }

    override fun run(canvas: Canvas) {
        NavigationView.a(target as NavigationView, canvas)
    }

    override fun onGenerated(palette: Palette?) {
        val activity = target as BaseDetailActivity
        try {
            // A null palette throws here. The catch below turns that into a logged error with no
            // colours applied.
            var vibrantSwatch = palette!!.vibrantSwatch
            // When there is no vibrant swatch, the first swatch is used instead. With an empty
            // list nothing is recoloured.
            if (vibrantSwatch == null && palette.swatches.size > 0) {
                vibrantSwatch = palette.swatches[0]
            }
            if (vibrantSwatch != null) {
                // The header, toolbar scrim and status bar all use the same colour, and the title
                // uses the swatch's matching text colour.
                activity.headerView?.setBackgroundColor(vibrantSwatch.rgb)
                activity.titleView?.setTextColor(vibrantSwatch.titleTextColor)
                activity.collapsingToolbar?.setContentScrimColor(vibrantSwatch.rgb)
                activity.window.statusBarColor = vibrantSwatch.rgb
            }
        } catch (e: Exception) {
            Logger.logError("BaseDetailActivity_V2", e, AdMobMessageSupplier(16))
        }
    }

    /**
     * Whatever the function returns is discarded.
     */
    override fun onSuccess(o: Any?) {
        (target as Function1<Any?, Any?>).invoke(o)
    }

    override fun onCommitContent(inputContentInfoCompat: InputContentInfoCompat, i: Int, bundle: Bundle?): Boolean {
        val t = target
        return InputConnectionCompat.a(t as View, inputContentInfoCompat, i, bundle)
    }

    override fun perform(view: View, commandArguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        return BottomSheetDragHandleView.a(target as BottomSheetDragHandleView, view, commandArguments)
    }

    override fun then(o: Any?) = FirebaseRemoteConfig.g(target as FirebaseRemoteConfig, o as Void?) as Task<Any?>

    /**
     * Only kind 6 cleans up the event store. Every other kind treats the target as an Uploader, so
     * a mismatched kind throws ClassCastException.
     */
    override fun execute(): Any? {
        return when (kind) {
            6 -> (target as EventStore).cleanUp()
            else -> Uploader.c(target as Uploader)
        }
    }

    override fun onEventTrigger(string: String) {
        ProgrammaticContextualTriggerFlowableModule.a(target as TriggerEmitter, string)
    }

    override fun onPaidEvent(adValue: AdValue) {
        InterstitialAdsHelperAdMob.onInterstitialPaidEvent(target as InterstitialAd, adValue)
    }

    override fun onCancel() {
        SpecialEffectsController.Operation.a(target as SpecialEffectsController.Operation)
    }

    /**
     * Kind 11 updates contextual triggers. Any other kind routes the response to the stream
     * manager, with the same cast risk if kind and target disagree.
     */
    override fun accept(param1: Any) {
        when (kind) {
            11 -> (target as AnalyticsEventsManager).updateContextualTriggers(param1 as FetchEligibleCampaignsResponse)
            else -> InAppMessageStreamManager.v(target as InAppMessageStreamManager, param1 as FetchEligibleCampaignsResponse)
        }
    }

    override fun apply(param1: Any): Any {
        return RateLimiterClient.g(target as RateLimiterClient, param1 as RateLimitProto.RateLimit)
    }

    fun refreshCampaigns(campaigns: List<*>) {
        val manager = target as PurchaseManager
        // Building a HashSet drops duplicate entries. The same set object goes to both the debug
        // message and the task.
        val visibleCampaignIds = HashSet(campaigns)
        val message = QAEventError(visibleCampaignIds, 1)
        Logger.logDebug(message)
        // The task is handed to the app executor rather than run on the caller's thread.
        AppExecutors.executor().execute(ClickEvent(manager, visibleCampaignIds, 0))
    }
}
