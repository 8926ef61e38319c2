/*
 * Each createClient call builds a new OkHttpClient with default settings.
 */
package app.auth

import okhttp3.OkHttpClient

object HttpClientProvider {
    fun createClient(): OkHttpClient = OkHttpClient()
}
