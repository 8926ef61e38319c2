package api

import app.auth.HttpClientProvider
import com.google.gson.Gson
import com.sylerel.medical.app.application.MyApplication
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {
    /**
     * Read from the image search settings on every access, so a changed remote config is picked
     * up immediately.
     */
    @JvmStatic
    val pollDelayMs: Long
        get() = MyApplication.instance.getSettings().searchByImageParams.delay

    @JvmStatic
    val retryCount: Int
        get() = MyApplication.instance.getSettings().searchByImageParams.retryCount

    /**
     * @return if baseUrl is empty ("") then returns null
     */
    @JvmStatic
    fun createRetrofit(baseUrl: String): Retrofit? {
        // Retrofit's baseUrl throws on an unparsable URL, so an empty URL yields null instead and
        // callers must handle that.
        if (baseUrl.isEmpty()) {
            return null
        }

        val okHttpClient = HttpClientProvider.createClient()

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()
    }
}
