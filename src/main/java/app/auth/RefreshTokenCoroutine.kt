package app.auth

import kotlinx.coroutines.withContext

/**
 * A null result is treated as success by getAuthorizationHeader; any non-null string is thrown
 * there as an AuthenticationException.
 */
internal suspend fun TokenManager.refreshToken(): String? {
    val refreshToken = sharedPreferences.getString("refresh_token", null)
    if (refreshToken == null) {
        return withContext(ioDispatcher) {
            TokenAuthenticator()
        }
    }

    val response = apiService.refreshToken(refreshToken)
    if (response.raw.isSuccessful) {
        response.body?.accessToken?.let {
            // The stored refresh token is saved again unchanged; only the access token is new.
            saveTokens(it, refreshToken)
        } ?: throw Exception("${getServiceErrorMessage()} a3")
    } else if (response.raw.code() == 401 || response.raw.code() == 403) {
        return withContext(ioDispatcher) {
            TokenAuthenticator()
        }
    } else {
        return "${getServiceErrorMessage()} a4: ${response.raw.code()}"
    }
    return null
}
