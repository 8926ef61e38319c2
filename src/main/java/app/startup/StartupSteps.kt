/*
 * Runs the startup steps in turn: the purchase observer is attached to the process lifecycle, the
 * database helper is fetched, settings and sponsored links are loaded, and a zipped page pack is
 * downloaded and unpacked. The links come from the remote JSON when there is one and otherwise
 * from the bundled raw copy. The pack download blocks the calling thread, and
 * PremiumBayPack.isUnpacked turns true only after every entry has been written.
 */
package app.startup

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import app.billing2.PurchaseManager
import app.config.RemoteConfig
import app.util.PremiumBayPack
import app.util.LinkPicker
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.ads.adsnetworks.crosspromo.helper.JsonHelper
import com.sylerel.medical.app.data.models.Link
import com.sylerel.medical.app.data.models.StaticData
import java.io.File
import java.util.zip.ZipInputStream
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Startup steps run by StartupTask.
 */
fun observePurchases() {
    // Observing the process lifecycle gives PurchaseManager app-wide start and stop events rather
    // than those of a single activity.
    ProcessLifecycleOwner.get().lifecycle.addObserver(PurchaseManager.getInstance())
}

fun initializeDatabase(context: Context) {
    // The returned helper is not kept; the call is made so the helper is built or fetched now,
    // during startup.
    MyApplication.instance.dbHelperHolder.get()
}

fun loadSettingsAndLinks(context: Context) {
    StaticData.loadSettings(context)
    (StaticData.linksJson() ?: JsonHelper.getJsonFromRaw(context, R.raw.links))?.let {
        // The TypeToken keeps the List<Link> element type, which erasure would otherwise hide from
        // Gson.
        LinkPicker.links = Gson().fromJson(it, object : TypeToken<List<Link>>() {}.type)
    }
}

/**
 * Downloads the premium screen's page pack into filesDir/premium_bay_packs and marks it ready.
 */
fun downloadPremiumBayPack(context: Context, remoteConfig: RemoteConfig) {
    val root = File(context.filesDir, "premium_bay_packs")
    // execute() is synchronous, so this must run off the main thread. A non-success response
    // returns before the flag is set, and an exception propagates with the flag still false.
    OkHttpClient().newCall(Request.Builder().url(remoteConfig.premiumBayPackUrl).build()).execute().use { response ->
        if (!response.isSuccessful) return
        ZipInputStream(response.body!!.byteStream()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                // Entry names are resolved under root, so nested paths in the zip become
                // subfolders of premium_bay_packs.
                val file = File(root, entry.name)
                if (entry.isDirectory) {
                    file.mkdirs()
                } else {
                    // The parent is created first because a file entry can come before the entry
                    // of its folder.
                    file.parentFile?.mkdirs()
                    // copyTo reads the stream only to the end of the current entry, so each file
                    // gets just its own bytes.
                    file.outputStream().use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
    }
    PremiumBayPack.isUnpacked = true
}
