/*
 * Gets the cross-promo links JSON from three places: a network GET, a cached copy in filesDir and
 * a raw resource in the app. A null result means nothing was found.
 */
package com.sylerel.medical.app.ads.adsnetworks.crosspromo.helper

import android.content.Context
import app.util.Logger
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** Cross-promo links JSON: download, cache file and bundled raw copy. */
object JsonHelper {
    private const val CACHE_FILE = "crosspromo_links.json"
    /**
     * One client is shared by every download, so its connection pool is reused.
     */
    private val client = OkHttpClient()

    /** The body of a GET of [url], or null when there is no url or the request fails. */
    suspend fun getJsonObject(url: String?): String? {
        // A null or empty url returns before any network work.
        if (url.isNullOrEmpty()) return null
        // Runs on the IO dispatcher, so callers may suspend from the main thread.
        return withContext(Dispatchers.IO) {
            try {
                // use closes the response. A non-2xx status gives null.
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (response.isSuccessful) response.body?.string() else null
                }
            } catch (e: Exception) {
                // The lambda builds the log text, which includes the url.
                Logger.logError("JsonHelper", e) { "getJsonObject $url" }
                null
            }
        }
    }

    fun setJsonToFile(context: Context, json: String) {
        // writeText replaces any earlier cache, using UTF-8.
        File(context.filesDir, CACHE_FILE).writeText(json)
    }

    fun getJsonFromFile(context: Context): String? =
        File(context.filesDir, CACHE_FILE).takeIf { it.exists() }?.readText()

    fun getJsonFromRaw(context: Context, id: Int): String? = try {
        context.resources.openRawResource(id).bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        null
    }
}
