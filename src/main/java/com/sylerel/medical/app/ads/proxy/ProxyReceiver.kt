/*
 * Forwards package-added and package-replaced broadcasts to another receiver class, which it looks
 * up by name and creates through reflection. onReceive first installs SplitCompat and drops any
 * other action. It then builds the target on first need, keeps it in targetReceiver and calls its
 * onReceive with the same context and intent. An exception thrown by the target is caught and
 * recorded to Crashlytics instead of escaping this receiver.
 */
package com.sylerel.medical.app.ads.proxy

import app.imagesearch.ActionHandler
import app.imagesearch.DeferredCall
import app.strings.StringUtils
import app.util.Logger
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.android.play.core.splitcompat.SplitCompat
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics

class ProxyReceiver : BroadcastReceiver() {

    private val TAG = ProxyReceiver::class.java.simpleName
    private val targetReceiverClassName = "com.appodeal.ads.AppodealPackageAddedReceiver"
    /**
     * Stays null when the class is missing, cannot be built or is not a BroadcastReceiver.
     * Creation is retried on every call while it is null, so each such call repeats the lookup and
     * then forwards nothing.
     */
    private var targetReceiver: BroadcastReceiver? = null

    override fun onReceive(context: Context, intent: Intent) {
        // Runs before anything else so that code from installed split modules, including the
        // reflected target, is reachable through this context.
        SplitCompat.install(context)
        when (intent.action) {
            // Both accepted actions fall through to forwarding. Every other action is at most
            // logged and returns without touching the target.
            Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REPLACED -> {}
            else -> {
                if (Logger.isLoggable(5)) {
                    Log.w(TAG, "Unexpected intent received: " + intent.action + ", processing aborted")
                }
                return
            }
        }

        if (targetReceiver == null) {
            try {
                val receiverClass = Class.forName(targetReceiverClassName)
                // The safe cast yields null, rather than throwing, when the class is not a
                // BroadcastReceiver.
                targetReceiver = receiverClass.getDeclaredConstructor().newInstance() as? BroadcastReceiver
            } catch (receiverNotFoundException: ClassNotFoundException) {
                if (Logger.isLoggable(5)) {
                    Log.w(TAG, "Target receiver not found: " + targetReceiverClassName)
                }
            } catch (creationError: Exception) {
                Logger.e(TAG, creationError, DeferredCall(this, 6))
            }
        }
        // Holds the target's failure so that reporting happens outside the forwarding try block.
        var handleError: Throwable? = null
        try {
            if (targetReceiver != null) {
                targetReceiver?.onReceive(context, intent)
            }
        } catch (receiverRuntimeError: Throwable) {
            handleError = receiverRuntimeError
        }
        if (handleError != null) {
            try {
                // FirebaseApp is initialized before Crashlytics is fetched. A failure in either
                // step is logged through Logger and not rethrown.
                FirebaseApp.initializeApp(context)
                try {
                    FirebaseCrashlytics.getInstance().recordException(handleError)
                }catch (e1:Throwable){
                    Logger.e("ExceptionUtils", e1, DeferredCall(handleError, 5))
                }
            } catch (firebaseInitError: Throwable) {
                Logger.e(TAG, firebaseInitError, ActionHandler(26))
            }
        }
    }

    companion object {
        /**
         * Builds message text that names the target receiver class.
         */
        @JvmStatic
        fun creationErrorMessage(receiver: ProxyReceiver) = StringUtils.concat("Error while creating an instance of the target receiver: ", receiver.targetReceiverClassName)
        @JvmStatic
        fun emptyMessage() = ""
    }
}
