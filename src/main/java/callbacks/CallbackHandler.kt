package callbacks

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.collection.ArraySet
import app.adapters.ItemAdapter
import app.drawer.DrawerItem
import app.items.AdapterItem
import app.network.ApiCall
import app.network.ApiResponse
import app.network.CallAwaiter
import app.network.Callback2
import app.network.FutureAdapter
import app.network.Invocation
import app.network.RequestCall
import app.registry.TypeListener
import app.selection.Listener
import app.dalridex.AppStartupHandler
import app.util.Logger
import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.gms.internal.play_billing.zze
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.lang.reflect.Type
import java.nio.channels.FileChannel
import java.util.HashMap
import kotlin.KotlinNullPointerException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import retrofit2.HttpException

/**
 * One object serves several callback roles. The runtime type of continuation must match the
 * interface method being called, or the cast throws ClassCastException.
 */
class CallbackHandler(var continuation: Any?) : OnCompleteListener<Any?>, Listener, org.chromium.net.c_2,
    FutureAdapter, Callback2, ActivityResultCallback<Any?> {

    constructor() : this(null)

    /**
     * Registers a new listener for a specific type.
     * If a listener for the same type already exists, it will be replaced.
     *
     * @param type     The type of the listener.
     * @param listener The listener object to register.
     */
    fun register(type: Class<*>, listener: TypeListener) {
        // Only valid when continuation is a HashMap; an existing entry for the same type is
        // replaced.
        @Suppress("UNCHECKED_CAST")
        (continuation as HashMap<Class<*>, TypeListener>)[type] = listener
    }

    override fun responseType(): Type {
        return continuation as Type
    }

    override fun onSubItemsLoadingComplete(
        lastParentAdapter: ItemAdapter<*>,
        item: AdapterItem<*>,
        position: Int
    ): Boolean {
        // Selected items are collected into the ArraySet held in continuation; unselected items
        // are ignored.
        if ((item as DrawerItem<*>).isSelected) {
            @Suppress("UNCHECKED_CAST")
            (continuation as ArraySet<AdapterItem<*>>).add(item)
        }
        return false
    }

    override fun onFailure(call: ApiCall<*>, t: Throwable) {
        (continuation as CancellableContinuation<*>).resumeWithException(t)
    }

    /**
     * The call is enqueued before the awaiter is returned, so the request is already in flight.
     */
    override fun adapt(call: RequestCall<*>): Any {
        val callAwaiter = CallAwaiter(call)
        call.enqueue(AppStartupHandler(callAwaiter))
        return callAwaiter
    }

    override fun onResponse(call: ApiCall<*>, response: ApiResponse<*>) {
        if (response.raw.isSuccessful) {
            @Suppress("UNCHECKED_CAST")
            val continuation = continuation as CancellableContinuation<Any?>
            val body = response.body
            // A successful response with no body fails the continuation instead of resuming with
            // null.
            if (body == null) {
                // Assumes the request carries an Invocation tag; otherwise `!!` throws before the
                // continuation is resumed.
                val invocation: Invocation = call.request().tag(Invocation::class.java)!!
                val method = invocation.method
                val e = KotlinNullPointerException(
                    "Response from ${method.declaringClass.name}.${method.name}" +
                            " was null but response body type was declared as non-null"
                )
                continuation.resumeWithException(e)
            } else {
                continuation.resume(body)
            }
        } else {
            // Any non-successful HTTP status reaches the caller as an HttpException.
            val exception = HttpException(response)
            (continuation as CancellableContinuation<*>).resumeWithException(exception)
        }
    }

    // Предоставление канала
    @Throws(FileNotFoundException::class)
    override fun getChannel(): FileChannel {
        // Throws FileNotFoundException if the file is missing; the caller owns the returned
        // channel.
        val fileInputStream = FileInputStream(continuation as File)
        val fileChannel = fileInputStream.channel
        return fileChannel
    }

    override fun onActivityResult(result: Any?) {
        val activityResult = result as ActivityResult
        val proxyActivity = continuation as ProxyBillingActivityV2
        val intent = activityResult.data
        // i is the billing response code; it is forwarded below and appears in the log message.
        val i = zze.zzf(intent, "ProxyBillingActivityV2").a

        // The result is forwarded only when a receiver is set.
        val resultReceiver = proxyActivity.d
        if (resultReceiver != null) {
            resultReceiver.send(i, intent?.extras)
        }

        // Logs when the dialog did not return RESULT_OK or the response code is non-zero.
        if (activityResult.resultCode != Activity.RESULT_OK || i != 0) {
            zze.zzl(
                "ProxyBillingActivityV2",
                "Alternative billing only dialog finished with resultCode ${activityResult.resultCode} and billing's responseCode: $i"
            )
        }

        // The proxy activity finishes in every case.
        proxyActivity.finish()
    }

    /**
     * Failures never reach the caller as exceptions. A failed task, a bad cast or any other
     * throwable resumes with null.
     */
    override fun onComplete(task: Task<Any?>) {
        var reviewInfo: ReviewInfo? = null
        @Suppress("UNCHECKED_CAST")
        val continuation = continuation as Continuation<ReviewInfo?>
        try {
            if (task.isSuccessful) {
                reviewInfo = task.result as ReviewInfo
            } else {
                val e = task.exception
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
            continuation.resume(reviewInfo)

        } catch (e: Throwable) {
            Logger.logError("RateWorker", e) { "initInAppReviewInfo: unknown error in request.addOnCompleteListener" }
            val message = "RateWorker initInAppReviewInfo: unknown error in request.addOnCompleteListener"
            // Errors while reporting are only logged, so the continuation below is still resumed.
            try {
                if (!TextUtils.isEmpty(message)) {
                    FirebaseCrashlytics.getInstance().log(message)
                }
                FirebaseCrashlytics.getInstance().recordException(e)
            } catch (e2: Throwable) {
                Logger.logError("ExceptionUtils", e2) { "can't report exception $e: $message" }
            }
            continuation.resume(null)
        }
    }
}
