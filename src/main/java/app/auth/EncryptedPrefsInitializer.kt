/*
 * Opens an encrypted preferences file named "auth_prefs" and stores it on the given TokenManager,
 * so later token reads and writes go through it. Both branches encrypt keys with AES256-SIV and
 * values with AES256-GCM; only the way the master key is obtained depends on the SDK level.
 */
package app.auth

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import androidx.security.crypto.MasterKeys
import app.util.Logger
import java.util.Objects

internal class EncryptedPrefsInitializer(
    private val repository: TokenManager,
    private val context: Context
) {
    fun initialize() {
        // On API 23 and up the key comes from the MasterKeys alias API. Below that it comes from
        // MasterKey.Builder, whose create overload takes the context first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val keyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
            Logger.isLoggable(Log.DEBUG)
            // This assignment replaces any preferences object the repository already held.
            repository.sharedPreferences = EncryptedSharedPreferences.create(
                "auth_prefs",
                keyAlias,
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } else {
            val masterKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            if (Logger.isLoggable(Log.DEBUG)) {
                Objects.toString(masterKey)
            }
            repository.sharedPreferences = EncryptedSharedPreferences.create(
                context,
                "auth_prefs",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        }
    }
}
