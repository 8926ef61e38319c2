package api

import app.auth.HttpClientProvider
import com.google.gson.Gson
import com.sylerel.medical.app.application.MyApplication
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {
    /**
     * Read from the account store on every access and not cached, so a changed account is picked
     * up immediately.
     */
    val accountId: Long
        get() {
            return MyApplication.instance.getSettings().accountStore
                .accountId
        }

    val accountType: Int
        get() {
            return MyApplication.instance.getSettings().accountStore
                .accountType
        }

    /**
     * @return if baseUrl is empty ("") then returns null
     */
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
