/*
 * Maps an integer kind to a value produced on each call to invoke. Most kinds give fixed log
 * message strings, and a few give Firebase handles, a buffer size or the shared RemoteConfig.
 * Instances are passed as message suppliers, as RateHelper does with kind 0 for Logger.logError.
 * Kinds 4 and 5 are the only ones with side effects: 5 builds and registers a new NetworkObserver
 * on every call, and 4 creates RemoteConfig.instance on first use.
 */
package app.rating

import androidx.lifecycle.ProcessLifecycleOwner
import app.config.RemoteConfig
import app.network.NetworkObserver
import app.util.Logger
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.google.firebase.analytics.analytics
import com.google.firebase.inappmessaging.inAppMessaging
import com.google.firebase.Firebase

/**
 * This lazily supplies a value chosen by kind: mostly fixed log messages, plus a few shared
 * instances. Any kind not listed gives the cross-promo configureAds label.
 */
class ValueSupplier(val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        20 -> "failed copy copyFromZipFile"
        21 -> "failed copy copyFromZipFile delete file "
        9 -> "onBillingSetupFinished successfully"
        16 -> "Failed close database!"
        1 -> "unable start UnzipAndCopyDatabaseService.startUnzip"
        17 -> "Failed close fts database!"
        12 -> "startDataSourceConnections"
        13 -> "jsonRewardByEnterAppConfig parse failed"
        14 -> "jsonMenuAnimationsParams parse failed"
        15 -> "jsonQAParams parse failed"
        2 -> Firebase.analytics
        3 -> Firebase.inAppMessaging
        // Each invoke with kind 5 creates and registers another observer on the process lifecycle,
        // so repeated calls add more observers.
        5 ->
            NetworkObserver(MyApplication.context).also { o -> ProcessLifecycleOwner.get().lifecycle.addObserver(o) }

        0 -> "initInAppReviewInfo"

        6 -> "readRawResourceToOutputStream"
        7 -> "ON_DESTROY"
        // Kind 26 returns Unit, not null.
        26 -> Unit
        11 -> "ON_CREATE"

        // Kind 23 yields 524288 (256*1024*2) on low-end devices and 4194304 (1024*1024*4)
        // otherwise.
        23 -> (if (StaticData.isLowEndDevice) (256 * 1024 * 2) else (1024 * 1024 * 4))

        18 -> "openDataBase()  m_database?.close() failed"
        22 -> "version get(): Failed to get DB version"
        19 -> "openDataBase with withExtension failed"

        8 -> "connectToPlayBillingService";10 -> "BillingClient can only be used once -- closing connection"; 4 -> {
            // lazily created shared instance, double-checked under the class lock
            if (RemoteConfig.instance == null) {
                synchronized(RemoteConfig::class.java) {
                    if (RemoteConfig.instance == null) {
                        Logger.isLoggable(3)
                        RemoteConfig.instance = RemoteConfig()
                    }
                }
            }
            // The field is read again after the lock, so every caller gets whichever instance was
            // stored there.
            RemoteConfig.instance!!
        }
        24 -> "catch error"
        25 -> "TestDataBase Database Corruption"

        else -> "configureAds"
    }


}
