/*
 * Refreshes the access token with the stored refresh token and returns null on success or an error
 * message otherwise. With no stored refresh token, or on a 401 or 403 reply, it hands over to
 * TokenAuthenticator on the IO dispatcher.
 */
package app.auth

import kotlinx.coroutines.withContext
import app.network.body
import app.network.raw

internal suspend fun TokenManager.refreshToken(): String? {
    val refreshToken = sharedPreferences.getString("refresh_token", null)
    if (refreshToken == null) {
        return withContext(ioDispatcher) {
            TokenAuthenticator(this@refreshToken).authenticate()
        }
    }

    val response = apiService.refreshToken(refreshToken)
    if (response.raw.isSuccessful) {
        // A successful reply without an access token throws instead of returning an error message.
        response.body?.accessToken?.let {
            saveTokens(it, refreshToken)
        } ?: throw Exception("${getServiceErrorMessage()} a3")
    } else if (response.code() == 401 || response.code() == 403) {
        return withContext(ioDispatcher) {
            TokenAuthenticator(this@refreshToken).authenticate()
        }
    } else {
        return "${getServiceErrorMessage()} a4: ${response.code()}"
    }
    return null
}
