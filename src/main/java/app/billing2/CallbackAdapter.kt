/*
 * Adapts one target object to the callback interfaces of activity results, Play services tasks,
 * Palette and the Play Billing purchase query, casting the target to whatever each path expects.
 * For kind 1, a true result cancels three tagged reminder jobs and re-enqueues three delayed
 * ReminderWorker requests. Kind 3 and onSuccess pass the raw value to a function target,
 * onGenerated colours the detail screen from a palette, and the purchases callback hands the
 * purchase list to a background BillingTask. A target of the wrong type fails with
 * ClassCastException only when its callback fires.
 */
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
        // Kinds other than 1 and 3 fall through and do nothing; with kind 1, a null or non-Boolean
        // result throws at the cast below.
        val t = target
        when (kind) {
            1 -> {
                val it = o as Boolean
                val activity = t as ItemsListActivity
                Logger.isLoggable(3)
                if (it) {
                    val workManager = WorkManager.getInstance(activity.baseContext)
                    // All six reminder strings come from the application instance rather than the
                    // activity passed in.
                    val title1 = MyApplication.getInstance().getString(R.string.reminder_title_1)
                    val text1 = MyApplication.getInstance().getString(R.string.reminder_text_1)
                    val title2 = MyApplication.getInstance().getString(R.string.reminder_title_2)
                    val text2 = MyApplication.getInstance().getString(R.string.reminder_text_2)
                    val title3 = MyApplication.getInstance().getString(R.string.reminder_title_3)
                    val text3 = MyApplication.getInstance().getString(R.string.reminder_text_3)
                    Logger.isLoggable(3)
                    // Each cancel tag is a prefix plus the shared suffix and equals the tag added
                    // to the matching request below, so reminders queued by an earlier grant are
                    // dropped before the new ones go in.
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
                    // Each reminder's input Data holds its title under "title" and its text under
                    // "content_text".
                    val dataBuilder1 = Data.Builder()
                    for (pair in arrayOf<Pair<String, Any?>>("title" to title1, "content_text" to text1)) {
                        dataBuilder1.put(pair.first, pair.second)
                    }
                    val reminderData1 = dataBuilder1.build()
                    val dataBuilder2 = Data.Builder()
                    for (pair in arrayOf<Pair<String, Any?>>("title" to title2, "content_text" to text2)) {
                        dataBuilder2.put(pair.first, pair.second)
                    }
                    val reminderData2 = dataBuilder2.build()
                    val dataBuilder3 = Data.Builder()
                    for (pair in arrayOf<Pair<String, Any?>>("title" to title3, "content_text" to text3)) {
                        dataBuilder3.put(pair.first, pair.second)
                    }
                    val reminderData3 = dataBuilder3.build()
                    // With no network requirement the reminders can run while the device is
                    // offline.
                    val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.NOT_REQUIRED).build()
                    // Delays are measured from this call: 24, 48 and 96 hours give reminders one,
                    // two and four days after the grant.
                    val request1 = OneTimeWorkRequest.Builder(ReminderWorker::class.java).setInitialDelay(24L, TimeUnit.HOURS).setConstraints(constraints).setInputData(reminderData1).addTag("reminder_1_com.example.medical.terminology.dictionary.search.terms.vocabulary").build()
                    val request2 = OneTimeWorkRequest.Builder(ReminderWorker::class.java).setInitialDelay(48L, TimeUnit.HOURS).setConstraints(constraints).setInputData(reminderData2).addTag("reminder_2_com.example.medical.terminology.dictionary.search.terms.vocabulary").build()
                    val request3 = OneTimeWorkRequest.Builder(ReminderWorker::class.java).setInitialDelay(96L, TimeUnit.HOURS).setConstraints(constraints).setInputData(reminderData3).addTag("reminder_3_com.example.medical.terminology.dictionary.search.terms.vocabulary").build()
                    // Unique work names reuse the same strings as the tags.
                    val requests = listOf("reminder_1_com.example.medical.terminology.dictionary.search.terms.vocabulary" to request1, "reminder_2_com.example.medical.terminology.dictionary.search.terms.vocabulary" to request2, "reminder_3_com.example.medical.terminology.dictionary.search.terms.vocabulary" to request3)
                    for (pair2 in requests) {
                        // REPLACE cancels any pending work with the same name before queuing the
                        // new request, so repeated grants keep one copy of each reminder.
                        workManager.enqueueUniqueWork(pair2.first, ExistingWorkPolicy.REPLACE, pair2.second)
                    }
                    Logger.isLoggable(3)
                } else {
                    Logger.isLoggable(3)
                }
            }
            // The cast is unchecked, so a function expecting another parameter type fails only
            // when it uses the value.
            3 -> (t as Function1<Any?, Unit>).invoke(o)
        }
    }


    override fun onGenerated(palette: Palette?) {
        // The cast sits outside the try, so a wrong target propagates to the caller instead of
        // being logged.
        val activity = target as DetailActivity
        try {
            // A null palette throws here and is caught and logged below, leaving the screen
            // colours unchanged.
            var vibrantSwatch = palette!!.vibrantSwatch
            // Without a vibrant swatch the first swatch in the list is used; an empty list leaves
            // vibrantSwatch null and skips all colouring.
            if (vibrantSwatch == null && palette.swatches.size > 0) {
                vibrantSwatch = palette.swatches[0]
            }
            if (vibrantSwatch != null) {
                // Header, title and toolbar are skipped when null, but the window status bar is
                // always set once a swatch exists.
                activity.headerView?.setBackgroundColor(vibrantSwatch.rgb)
                activity.titleView?.setTextColor(vibrantSwatch.titleTextColor)
                activity.collapsingToolbar?.setContentScrimColor(vibrantSwatch.rgb)
                activity.window.statusBarColor = vibrantSwatch.rgb
            }
        } catch (e: Exception) {
            // Any failure while colouring is logged under this tag rather than rethrown.
            Logger.logError("BaseDetailActivity_V2", e, AdMobMessageSupplier(16))
        }
    }

    /**
     * The function's return value is discarded.
     */
    override fun onSuccess(o: Any?) {
        (target as Function1<Any?, Any?>).invoke(o)
    }

    /**
     * The BillingResult is ignored, so the purchase list is forwarded whatever the response code.
     */
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) {
        refreshCampaigns(purchases)
    }

    /**
     * Copying into a HashSet drops duplicates, so [a, a, b] becomes {a, b}; the set is logged and
     * then passed with the manager to a BillingTask run on the shared executor, off the calling
     * thread.
     */
    fun refreshCampaigns(campaigns: List<*>) {
        val manager = target as PurchaseManager
        val visibleCampaignIds = HashSet(campaigns)
        val message = PurchaseCountLogger(visibleCampaignIds, 1)
        Logger.logDebug(messageSupplier = message)
        AppExecutors.executor().execute(BillingTask(manager, visibleCampaignIds, 0))
    }
}
