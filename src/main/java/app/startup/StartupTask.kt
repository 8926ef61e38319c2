package app.startup

import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import app.core.AppContainer
import android.os.Build
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class StartupTask(private val viewModel: StatusViewModel) {
    suspend fun execute() = coroutineScope {
        val abiString = Build.SUPPORTED_ABIS.joinToString()
        Firebase.crashlytics.setCustomKey("ABI", abiString)

        val context = AppContainer.appContext()

        // Class preparation runs on the main thread and the database is initialized before any
        // parallel work starts, so both are finished before the loaders below begin.
        withContext(Dispatchers.Main) {
            observePurchases()
        }
        withContext(Dispatchers.IO) {
            initializeDatabase(context)
        }

        val screenData = async(Dispatchers.IO) {
            loadSettingsAndLinks(context)
        }

        val remoteConfigFetch = async(Dispatchers.Default) {
            val remoteConfig = MyApplication.instance.getSettings()
            remoteConfig.fetchRemoteConfig()

            // The pack download runs in the component scope and is never awaited, so it can outlive
            // execute and does not delay the prepared flag.
            if (remoteConfig.premiumBayPackUrl.isNotEmpty()) {
                AppContainer.component().scope.launch(Dispatchers.IO) {
                    downloadPremiumBayPack(context, remoteConfig)
                }
            }
        }
        awaitAll(screenData, remoteConfigFetch)
        // Stored purchases, award points and counters; a new day's entry award is granted here.
        PreferencesHelper.loadSettings(context)
        // This is reached only when both branches succeed. Any failure cancels the sibling and
        // propagates, so prepared is never posted.
        viewModel.prepared.postValue(true)
    }
}
