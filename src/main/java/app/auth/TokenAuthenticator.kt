/*
 * Requests authentication from the API, then decrypts the Base64 payload with an AES-GCM key
 * computed by the reference database, parses the access and refresh tokens from the JSON and saves
 * them through TokenManager. It returns null on success, and an error string otherwise. That
 * string is the service message plus " a1" when no key was produced, " a2" when the body has no
 * payload, or the HTTP code and error body when the call fails. Decoding, decryption and JSON
 * errors are not caught here.
 */
package app.auth

import android.util.Base64
import android.util.Log
import app.database.fts.RefContentDbHelper
import app.util.Logger
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.features.common.network.AuthData
import com.sylerel.medical.app.ui.features.common.network.TokenResponse
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import app.network.body

internal class TokenAuthenticator(
    private val repository: TokenManager
) {
    suspend fun authenticate(): String? {
        Logger.isLoggable(Log.DEBUG)

        val authRequest = AuthData(
            packageName = "com.example.medical.terminology.dictionary.search.terms.vocabulary",
            appVersionCode = 16003036,
            appVersionName = StaticData.getAppVersionName()
        )

        if (Logger.isLoggable(Log.DEBUG)) {
            authRequest.toString()
        }

        val response = repository.apiService.authenticate(authRequest)

        if (Logger.isLoggable(Log.DEBUG)) {
            response.isSuccessful
        }

        if (response.isSuccessful) {
            val application = MyApplication.helper.getInstance()
            val settings = application.getSettings()

            val soundex14 = settings.soundEx1
            val soundex15 = settings.soundexPart

            // The key is only computed when both settings values pass TokenManager.isValidBase64.
            // Otherwise it stays null and the method returns the " a1" error.
            val soundex_2_value: ByteArray? = if (TokenManager.isValidBase64(soundex14) && TokenManager.isValidBase64(soundex15)) {
                val dbHelper = application.dbHelperHolder.get() as RefContentDbHelper

                // The key is produced by the soundex_2 SQL function of the reference database
                try {
                    // A query exception is logged and yields null, and an empty cursor also yields
                    // null.
                    dbHelper.database?.rawQuery("SELECT soundex_2(?, ?)", arrayOf(soundex14, soundex15))?.use { cursor ->
                        if (cursor.moveToFirst()) cursor.getBlob(0) else null
                    }
                } catch (e: Exception) {
                    Logger.logError("RefContentDBHelper", e, { "soundex_2" })
                    null
                }

            } else {
                null
            }


            if (Logger.isLoggable(Log.DEBUG) && soundex_2_value != null) {
                soundex_2_value.size
            }

            if (soundex_2_value == null) {
                return TokenManager.getServiceErrorMessage(repository) + " a1"
            }


            val responseBody = response.body
            val encryptedResponse = responseBody?.encryptedResponse
            Logger.isLoggable(Log.DEBUG)

            if (encryptedResponse == null) {
                return TokenManager.getServiceErrorMessage(repository) + " a2"
            }

            // The payload layout is bytes 0–15 for the IV, 16–31 for the GCM tag and the rest for
            // the ciphertext. A 100-byte payload therefore gives 68 bytes of ciphertext. Fewer
            // than 32 bytes makes copyOfRange throw.
            val modelBytes: ByteArray = Base64.decode(encryptedResponse, Base64.DEFAULT)

            val iv = modelBytes.copyOfRange(0, 16)
            val tag = modelBytes.copyOfRange(16, 32)
            val encryptedModel = modelBytes.copyOfRange(32, modelBytes.size)

            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val gcmSpec = GCMParameterSpec(128, iv)
            // The key length is whatever the soundex_2 blob holds, and AES accepts 16, 24 or 32
            // bytes.
            val secretKey =
                SecretKeySpec(soundex_2_value, "AES")

            cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmSpec)

            // The JCE GCM cipher expects the tag after the ciphertext, so the tag is moved from
            // the front to the end. doFinal throws if it does not verify.
            val encryptedWithTag = ByteArray(encryptedModel.size + tag.size)
            System.arraycopy(encryptedModel, 0, encryptedWithTag, 0, encryptedModel.size)
            System.arraycopy(tag, 0, encryptedWithTag, encryptedModel.size, tag.size)

            val decryptedBytes = cipher.doFinal(encryptedWithTag)
            val jsonString = String(decryptedBytes, Charsets.UTF_8)

            val seedData = JSONObject(jsonString)

            val tokenResponse = TokenResponse(
                accessToken = seedData.getString("access_token"),
                refreshToken = seedData.getString("refresh_token")
            )

            // Both tokens must be in the JSON, because getString throws if either key is missing.
            TokenManager.saveTokens(repository, tokenResponse.accessToken, tokenResponse.refreshToken)
            if (Logger.isLoggable(Log.DEBUG)) {
                tokenResponse.accessToken
            }

            return null
        } else {
            // Only a non-successful response reaches here. The error body is read as a string and
            // may be null.
            val errorMessage = repository.getServiceErrorMessage() + " ${response.code()} (f1): ${response.errorBody()?.string()}"
            return errorMessage
        }
    }
}
