// Stand-in for Firebase Remote Config: the app's defaults overlaid by the flat JSON file that -Dremoteconfig.file or REMOTE_CONFIG_FILE names.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.io.File

class FirebaseRemoteConfig private constructor() {
    private var defaults = mapOf<String, String>()
    private var active = mapOf<String, String>()

    /**
     * The settings are ignored; Firebase keeps them for its fetches.
     */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Tasks.forResult(null)

    @Synchronized
    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void> {
        // A byte array becomes its identity string here, where Firebase decodes its bytes to text.
        this.defaults = defaults.mapValues { it.value.toString() }
        return Tasks.forResult(null)
    }

    /** Reads the file anew and makes its values active; the result tells whether they changed. */
    @Synchronized
    fun activate(): Task<Boolean> = try {
        val values = readFile()
        val changed = values != active
        active = values
        Tasks.forResult(changed)
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    /**
     * Nothing is fetched over the network, where Firebase fetches from its backend before
     * activating.
     */
    fun fetchAndActivate(): Task<Boolean> = activate()

    @Synchronized
    fun getString(key: String): String = active[key] ?: defaults[key] ?: ""

    @Synchronized
    fun getLong(key: String): Long = active[key]?.toLongOrNull() ?: defaults[key]?.toLongOrNull() ?: 0L

    @Synchronized
    fun getBoolean(key: String): Boolean = toBoolean(active[key]) ?: toBoolean(defaults[key]) ?: false

    private fun toBoolean(value: String?): Boolean? = when {
        value == null -> null
        TRUE.matches(value) -> true
        FALSE.matches(value) -> false
        else -> null
    }

    private fun readFile(): Map<String, String> {
        val path = System.getProperty("remoteconfig.file") ?: System.getenv("REMOTE_CONFIG_FILE") ?: return emptyMap()
        val json = JSONObject(File(path).readText())
        return json.keys().asSequence().associateWith { json.getString(it) }
    }

    companion object {
        private val TRUE = Regex("1|true|t|yes|y|on", RegexOption.IGNORE_CASE)
        private val FALSE = Regex("0|false|f|no|n|off|", RegexOption.IGNORE_CASE)
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}

class FirebaseRemoteConfigSettings private constructor(val fetchTimeoutInSeconds: Long) {
    class Builder {
        private var fetchTimeoutInSeconds = 60L

        fun setFetchTimeoutInSeconds(seconds: Long) = apply { fetchTimeoutInSeconds = seconds }

        fun build() = FirebaseRemoteConfigSettings(fetchTimeoutInSeconds)
    }
}
