/*
 * Connects the completion of the Play in-app review request to a suspended coroutine. The handler
 * holds its Continuation as an untyped value and resumes it with the ReviewInfo on success, or
 * with null after logging the failure by its kind. If anything throws inside the try block, the
 * error is logged, sent to Crashlytics and the continuation is resumed with null, so the caller
 * never receives an exception from the review request.
 */
package callbacks

import android.text.TextUtils
import android.util.Log
import app.util.Logger
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Lets callers refer to the handler as ContinuationListener.
 */
typealias ContinuationListener = CallbackHandler

/**
 * Resumes the continuation with the review info of the in-app review request.
 */
class CallbackHandler(var continuation: Any?) : OnCompleteListener<ReviewInfo> {

    /**
     * Leaves continuation null, so it must be set before onComplete runs; casting null to the
     * non-null Continuation type throws.
     */
    constructor() : this(null)

    override fun onComplete(task: Task<ReviewInfo>) {
        var reviewInfo: ReviewInfo? = null
        // The cast is unchecked and happens outside the try block, so a value of the wrong kind
        // fails here without being reported.
        @Suppress("UNCHECKED_CAST")
        val continuation = continuation as Continuation<ReviewInfo?>
        try {
            if (task.isSuccessful) {
                reviewInfo = task.result
            } else {
                val e = task.exception
                // A ReviewException logs only its error code; other exceptions are logged with
                // their stack trace.
                if (e is ReviewException) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Log.e("RateWorker", "initInAppReviewInfo: can't get reviewInfo. ReviewException: ${e.errorCode}")
                    }
                } else if (e != null) {
                    Logger.logError("RateWorker", e) { "initInAppReviewInfo: can't get reviewInfo" }
                } else {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Log.e("RateWorker", "initInAppReviewInfo: can't get reviewInfo. unknown error")
                    }
                }
            }
            // On failure reviewInfo is still null, so the suspended caller gets null instead of an
            // exception.
            continuation.resume(reviewInfo)

        } catch (e: Throwable) {
            Logger.logError("RateWorker", e) { "initInAppReviewInfo: unknown error in request.addOnCompleteListener" }
            val message = "RateWorker initInAppReviewInfo: unknown error in request.addOnCompleteListener"
            try {
                if (!TextUtils.isEmpty(message)) {
                    FirebaseCrashlytics.getInstance().log(message)
                }
                FirebaseCrashlytics.getInstance().recordException(e)
            } catch (e2: Throwable) {
                Logger.logError("ExceptionUtils", e2) { "can't report exception $e: $message" }
            }
            // Resumes with null once reporting is done, so the caller still continues after an
            // unexpected error.
            continuation.resume(null)
        }
    }
}
