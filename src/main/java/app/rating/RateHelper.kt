/*
 * Decides when a rating prompt is due and, when it is, prepares a Play in-app review request.
 * shouldPromptRate reads the reminder settings from StaticData and returns 2 or 0.
 * initInAppReviewInfo calls it only when remote config enables rating, then fills the shared
 * reviewManager and reviewInfo fields.
 */
package app.rating

import android.content.Context
import android.text.TextUtils
import android.text.format.DateUtils
import app.util.Logger
import callbacks.ContinuationListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import java.util.Calendar
import kotlin.coroutines.suspendCoroutine

object RateHelper {
    /**
     * Both fields are written only by initInAppReviewInfo and stay null until it runs with rating
     * enabled and a due prompt.
     */
    var reviewManager: ReviewManager? = null
    var reviewInfo: ReviewInfo? = null

    // Returns 2 when the rate prompt is due, 0 otherwise.
    fun shouldPromptRate(context: Context): Int {
        if (StaticData.isRateReminderEnabled()) {
            // A reminder time of 0 makes the prompt due immediately, skipping the day check and
            // the reminder update.
            if (StaticData.getRateReminderTime() == 0L) {
                return 2
            }

            val calendarCompare = Calendar.getInstance()
            calendarCompare.timeInMillis = StaticData.getRateReminderTime()
            // Whole days elapsed since the reminder time, across months and years.
            val differenceDay = (Calendar.getInstance().timeInMillis - calendarCompare.timeInMillis) / DateUtils.DAY_IN_MILLIS

            // Integer division truncates. With countRemindDs 3, 71 hours elapsed gives 2 days and
            // no prompt, while 72 hours gives 3 and a prompt. A reminder time in the future gives
            // a negative count, which never passes.
            if (differenceDay >= MyApplication.remoteConfig.rateConfig.countRemindDs) {
                StaticData.updateRateReminderTime(context)
                return 2
            }
        }
        return 0
    }

    suspend fun initInAppReviewInfo(context: Context) {
        try {
            if (MyApplication.remoteConfig.rateConfig.isEnabled && shouldPromptRate(context) == 2) {
                reviewManager = ReviewManagerFactory.create(context)
                reviewManager?.let { manager ->
                    val task = manager.requestReviewFlow()
                    // Suspends until the listener attached to the task resumes continuation, and
                    // the resumed value becomes reviewInfo.
                    reviewInfo = suspendCoroutine { continuation ->
                        task.addOnCompleteListener(ContinuationListener(continuation))
                    }
                }
            }
        } catch (ex: Throwable) {
            // Any failure, including one from the review request, is logged and reported here
            // instead of reaching the caller.
            Logger.logError("RateWorker", ex, ValueSupplier(0))
            // Reporting has its own try, so a Crashlytics failure is only logged.
            try {
                if (!TextUtils.isEmpty("RateWorker failed initInAppReviewInfo")) {
                    FirebaseCrashlytics.getInstance().log("RateWorker failed initInAppReviewInfo")
                }
                FirebaseCrashlytics.getInstance().recordException(ex)
            } catch (e: Throwable) {
                Logger.logError("ExceptionUtils", e) { "can't report exception $ex: RateWorker failed initInAppReviewInfo" }
            }
        }
    }
}
