/*
 * Keeps the access token in memory and both tokens in SharedPreferences, and turns them into
 * Bearer authorization headers. Loading the stored tokens starts on the IO dispatcher as soon as a
 * manager is built. getAuthorizationHeader waits for that load, then returns the cached token or
 * calls refreshToken when there is none or a refresh is forced. refreshToken reports success by
 * returning null after saveTokens has stored the new token.
 */
package app.auth

import android.content.SharedPreferences
import android.util.Base64
import android.util.Log
import androidx.core.content.edit
import api.RetrofitFactory
import app.util.Logger
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.ui.features.common.AuthenticationException
import com.sylerel.medical.app.ui.features.common.network.AuthApiService
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TokenManager(val ioDispatcher: CoroutineDispatcher, val baseUrl: String) {
    /**
     * Must be assigned before saveTokens or refreshToken read it; as a lateinit, an earlier read
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var sharedPreferences: SharedPreferences

    internal var accessToken: String? = null

    /**
     * Starts at construction, and getAuthorizationHeader joins this job so that no header is built
     * before the stored tokens have been read.
     */
    private val loading = CoroutineScope(ioDispatcher).launch {
        // A store that cannot be opened leaves no tokens; the first request then reports the
        // service error instead of the app failing here.
        runCatching { TokenLoader(this@TokenManager).load() }
            .onFailure { Logger.logError("TokenManager", it) { "auth_prefs could not be opened" } }
    }

    /**
     * Built on first use; the !! throws if the factory returns no Retrofit instance for baseUrl.
     */
    internal val apiService: AuthApiService by lazy {
        RetrofitFactory.createRetrofit(baseUrl)!!.create(AuthApiService::class.java)
    }

    internal fun getServiceErrorMessage() = MyApplication.helper.getString(R.string.auth_service_error)

    fun saveTokens(accessToken: String, refreshToken: String?) {
        this.accessToken = accessToken
        // Writing a null refresh token removes the key rather than storing a value.
        sharedPreferences.edit {
            putString("access_token", accessToken)
            putString("refresh_token", refreshToken)
        }
    }

    suspend fun getAuthorizationHeader(forceRefresh: Boolean): String {
        // An empty baseUrl fails at once, without waiting for the token load.
        if (baseUrl.isEmpty()) throw AuthenticationException(MyApplication.helper.getString(R.string.search_by_image_v2_service_unavailable_message))

        loading.join()
        // A local copy lets the null check hold even if another coroutine changes the field.
        val accessToken = accessToken
        if (accessToken != null && !forceRefresh) {
            return "Bearer $accessToken"
        }

        if (Logger.isLoggable(Log.DEBUG)) {
            Log.d("TokenManager", "need to actualize token")
        }

        val error = withContext(ioDispatcher) {
            refreshToken()
        }
        // Null means success, so the field is read again to pick up the token that saveTokens
        // stored during the refresh.
        if (error != null) {
            throw AuthenticationException(error)
        } else {
            return "Bearer ${this.accessToken}"
        }
    }

    companion object {
        /**
         * Static forwarders that delegate to the instance methods of the given manager.
         */
        internal fun getServiceErrorMessage(repository: TokenManager) = repository.getServiceErrorMessage()

        fun saveTokens(repository: TokenManager, accessToken: String, refreshToken: String?) =
            repository.saveTokens(accessToken, refreshToken)

        /** Checks that the value is padded, uses only the Base64 alphabet and can be decoded. */
        @JvmStatic
        fun isValidBase64(value: String): Boolean {
            return try {
                val regex = Regex("^[A-Za-z0-9+/]*={0,2}$")
                // Rejects unpadded input first, for example "YWI" (length 3), while "YWI=" (length
                // 4) continues.
                if (value.length % 4 != 0) {
                    return false
                }
                if (!regex.matches(value)) {
                    return false
                }
                // Only called for its side effect: invalid input makes it throw
                // IllegalArgumentException, which yields false.
                Base64.decode(value, Base64.DEFAULT)
                true
            } catch (e: IllegalArgumentException) {
                false
            }
        }
    }

}
