// Stand-in for Firebase Remote Config (not served). It keeps defaults and the activated values in
// memory; fetchAndActivate reads the values that the app's backend stand-in serves at
// /firebase/remoteconfig (a JSON object of key -> string) where the app finds its backend
// (HostConfig.backend), and keeps what it has when that fetch fails.
package com.google.firebase.remoteconfig

import app.hostconfig.HostConfig
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, String>()
    private val active = HashMap<String, String>()
    private var settings = FirebaseRemoteConfigSettings.Builder().build()
    private var lastFetch = 0L
    private var lastFetchFrom: String? = null

    val all: Map<String, FirebaseRemoteConfigValue>
        @Synchronized get() = (defaults + active).mapValues { FirebaseRemoteConfigValue(it.value) }

    @Synchronized
    fun getString(key: String): String = active[key] ?: defaults[key] ?: ""

    @Synchronized
    fun setConfigSettingsAsync(configSettings: FirebaseRemoteConfigSettings): Task<Void?> {
        settings = configSettings
        return Tasks.forResult(null)
    }

    /** Result true when the fetched values changed the active ones. */
    fun fetchAndActivate(): Task<Boolean> {
        val now = System.currentTimeMillis()
        val backend = HostConfig.backend?.toString() ?: return Tasks.forResult(false)
        synchronized(this) {
            // The fetch interval holds per backend (a project's config), as Firebase's holds per project.
            if (backend == lastFetchFrom && now - lastFetch < settings.minimumFetchIntervalInSeconds * 1000) {
                return Tasks.forResult(false)
            }
        }
        return try {
            val conn = URL(backend.trimEnd('/') + "/firebase/remoteconfig").openConnection() as HttpURLConnection
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(body)
            val fetched = json.keys().asSequence().associateWith { json.getString(it) }
            synchronized(this) {
                lastFetch = now
                lastFetchFrom = backend
                val changed = fetched != active
                active.clear()
                active.putAll(fetched)
                Tasks.forResult(changed)
            }
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}

class FirebaseRemoteConfigValue(private val value: String) {
    fun asString(): String = value
}

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        @set:JvmName("assignMinimumFetchIntervalInSeconds")
        var minimumFetchIntervalInSeconds: Long = 43200L

        fun setMinimumFetchIntervalInSeconds(seconds: Long): Builder = apply { minimumFetchIntervalInSeconds = seconds }

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()

fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings =
    FirebaseRemoteConfigSettings.Builder().apply(init).build()
