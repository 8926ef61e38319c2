package app.billing2

import android.content.Intent
import androidx.activity.result.ActivityResultCallback
import androidx.palette.graphics.Palette
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.google.android.gms.tasks.OnSuccessListener
import com.sylerel.medical.app.ads.adsnetworks.admob.AdMobMessageSupplier
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.ui.features.common.reminder.ReminderWorker
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import java.util.concurrent.TimeUnit
import app.util.AppExecutors
import app.util.Logger

// Forwards each callback interface to the wrapped target; [kind] selects the
// behaviour where several targets share the same interface.
class CallbackAdapter(
    val target: Any,
    val kind: Int,
) : ActivityResultCallback<Any?>, OnSuccessListener<Any?>, Palette.PaletteAsyncListener, PurchasesResponseListener {

    /**
     * The meaning of `kind` depends on the caller. 1 is a Boolean result for ItemsListActivity and 3
     * passes the raw result to a function target.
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
                    val string = MyApplication.getInstance().getString(R.string.reminder_title_1)
                    val string2 = MyApplication.getInstance().getString(R.string.reminder_text_1)
                    val string3 = MyApplication.getInstance().getString(R.string.reminder_title_2)
                    val string4 = MyApplication.getInstance().getString(R.string.reminder_text_2)
                    val string5 = MyApplication.getInstance().getString(R.string.reminder_title_3)
                    val string6 = MyApplication.getInstance().getString(R.string.reminder_text_3)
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
        }
    }


    override fun onGenerated(palette: Palette?) {
        val activity = target as DetailActivity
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

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) {
        refreshCampaigns(purchases)
    }

    fun refreshCampaigns(campaigns: List<*>) {
        val manager = target as PurchaseManager
        // Building a HashSet drops duplicate entries. The same set object goes to both the debug
        // message and the task.
        val visibleCampaignIds = HashSet(campaigns)
        val message = PurchaseCountLogger(visibleCampaignIds, 1)
        Logger.logDebug(messageSupplier = message)
        // The task is handed to the app executor rather than run on the caller's thread.
        AppExecutors.executor().execute(BillingTask(manager, visibleCampaignIds, 0))
    }
}
