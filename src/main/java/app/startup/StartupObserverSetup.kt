/*
 * Drives startup after the splash. It starts the status model's prepare and pairs billing events
 * with the prepared state. On each paired value it sets up consent, then on the IO dispatcher
 * records which split modules are installed. If the base needs installing or upgrading, it starts
 * the unzip service; otherwise it marks the base ready and continues startup. A failed service
 * start is reported through onInstallStatus like any other failed install.
 */
package app.startup

import android.content.Intent
import android.util.Log
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.features.FeatureManager
import app.livedata.CombinedLiveDataUpdater
import app.livedata.PairFactory
import app.livedata.ZipSource
import app.livedata.ZipSourceObserver
import app.rating.ValueSupplier
import app.util.Logger
import com.sylerel.medical.app.ads.ConsentManager
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.databases.RepoItems
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.data.unzip.UnzipAndCopyDatabaseService
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun FirstPrepare.observeStartup() {
    // Runs in the view model's scope, so the prepare step is not cancelled by the activity's own
    // lifecycle.
    statusModel.viewModelScope.launch { statusModel.prepare() }

    // Emits once both the billing state and the prepare state have values
    val zipped = MediatorLiveData<Pair<Any?, Any?>>()
    val firstSource = ZipSource()
    val secondSource = ZipSource()
    // The observers' indexes 0 and 1 tell the updater which side of the pair a value fills.
    val updater = CombinedLiveDataUpdater(firstSource, secondSource, PairFactory, zipped)
    zipped.addSource(billingModel.billingEvents, ZipSourceObserver(firstSource, updater, 0))
    zipped.addSource(statusModel.prepared, ZipSourceObserver(secondSource, updater, 1))

    // The block runs for each value zipped emits, so consent and the install check run again on
    // every emission.
    zipped.observe(this) {
        this.lifecycleScope.launch {
            // getInstance runs on IO; initConsent then runs back on the lifecycle scope's main
            // dispatcher, and the activity is held only weakly.
            withContext(Dispatchers.IO) { ConsentManager.getInstance(this@observeStartup) }
                .initConsent(WeakReference(this@observeStartup))
            Logger.isLoggable(Log.DEBUG)

            this@observeStartup.lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    Logger.isLoggable(Log.INFO)

                    val lang = StaticData.lang
                    // The asset module's name comes from the template filled with the current
                    // language code, so each language checks its own module.
                    val assetModuleName =
                        MyApplication.appContext().resources.getString(R.string.features_name_template, lang)
                    val featureManager = MyApplication.instance.getFeatureManager()
                    val splitInstallManager = featureManager.splitInstallManager
                    // Stored globally so other code can read it later.
                    StaticData.isAssetsModuleInstalled =
                        splitInstallManager.installedModules.contains(assetModuleName)
                    val isFtsModuleInstalled =
                        splitInstallManager.installedModules.contains(
                            MyApplication.appContext().getString(R.string.features_fts_name_template)
                        )

                    if (Logger.isLoggable(Log.DEBUG)) {
                        splitInstallManager.installedModules.joinToString()
                        splitInstallManager.installedLanguages.joinToString()
                    }

                    // The unzip path and the ready path are exclusive; continueStartup runs here
                    // only when no install or upgrade is needed.
                    if (RepoItems.needInstallOrUpgradeBase()) {
                        try {
                            val intent = Intent(
                                baseContext,
                                UnzipAndCopyDatabaseService::class.java
                            ).apply {
                                action =
                                    "com.sylerel.medical.app.data.unzip.action.ACTION_START_UNZIP"
                                // Tells the service whether the full-text-search module is
                                // present, as checked above.
                                putExtra("withFulltextSearch", isFtsModuleInstalled)
                            }

                            // startService can throw, for example when the app may not start
                            // services from the background. The install then fails as the
                            // service's own failure does.
                            baseContext.startService(intent)
                        } catch (e: Exception) {
                            Logger.logError("SplitMsg", e, ValueSupplier(1))
                            // Status 3 with the unpack error message goes through the same handler
                            // the service reports to; runOnUiThread is needed because this runs on
                            // IO.
                            runOnUiThread { onInstallStatus(Intent().putExtra("process_status", 3).putExtra("message", getString(R.string.err_unpack_db))) }
                        }
                    } else {
                        Logger.isLoggable(Log.DEBUG)
                        // Both this flag and continueStartup are set and called on the IO
                        // dispatcher, not the main thread.
                        isBaseReady = true
                        continueStartup()
                    }
                }
            }
        }
    }
}
