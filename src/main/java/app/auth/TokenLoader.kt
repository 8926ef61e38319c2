/*
 * Initializes encrypted preferences on the repository's IO dispatcher, then reads the stored
 * access token into the repository. The initializer must run first because it assigns
 * sharedPreferences.
 */
package app.auth

import com.sylerel.medical.app.application.MyApplication
import kotlinx.coroutines.withContext

internal class TokenLoader(
    private val repository: TokenManager
) {
    suspend fun load() {
        MyApplication.helper.getAppContext().let { context ->
            withContext(repository.ioDispatcher) {
                EncryptedPrefsInitializer(repository, context).initialize()
            }

            repository.accessToken = repository.sharedPreferences.getString("access_token", null)
            repository.sharedPreferences.getString("refresh_token", null)
        }
    }
}
