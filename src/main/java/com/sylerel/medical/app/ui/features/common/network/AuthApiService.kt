/*
 * Retrofit calls for authentication and token refresh. Because they return Response, non-success
 * HTTP codes come back as a value instead of an exception.
 */
package com.sylerel.medical.app.ui.features.common.network

import com.google.gson.annotations.SerializedName
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AuthApiService {
    @POST("/auth")
    suspend fun authenticate(@Body authData: AuthData): Response<AuthResponse>

    @FormUrlEncoded
    @POST("/refresh")
    suspend fun refreshToken(@Field("refresh_token") refreshToken: String): Response<TokenResponse>
}

data class AuthData(
    @SerializedName("package_name") val packageName: String,
    @SerializedName("app_version_code") val appVersionCode: Int,
    @SerializedName("app_version_name") val appVersionName: String
)

data class AuthResponse(@SerializedName("encryptedResponse") val encryptedResponse: String?)

data class TokenResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String?
)
