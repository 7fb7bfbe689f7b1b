/*
 * Reads Firebase Remote Config and keeps an observable string of AB groups that is rebuilt
 * whenever a fetch activates new values; the same update also stores the DNS JSON config. Every
 * Firebase call is wrapped, so a failure gives an empty string or is ignored.
 */
package com.galtenor.app.util

import com.galtenor.kxqp.datastore.DataStore
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import common.CoroutineLauncher
import dns.DnsDefaults
import observable.ObservableValue
import java.util.concurrent.TimeUnit

object RemoteConfigUtil {
    private val defaults = mapOf<String, Int>()
    /**
     * Built once when the object first loads, then replaced only by requestRemoteConfig.
     */
    private val configSnapshot = ObservableValue(buildAbGroupString())

    private fun buildAbGroupString(): String {
        return try {
            val firebaseRemoteConfig = Firebase.remoteConfig
            val configs = firebaseRemoteConfig.all.filterKeys { it.startsWith("ab_group_") }

            // Each ab_group_ key loses its prefix, is joined to its value in upper case, and the
            // results are sorted: ab_group_pay=a and ab_group_home=b give "HOMEB,PAYA".
            configs.map { (key, value) ->
                "${key.replace("ab_group_", "")}${value.asString()}".uppercase()
            }.sorted().joinToString(",")
        } catch (e: Throwable){
            ""
        }
    }

    fun getConfig(key: String): String {
        return try {
            val firebaseRemoteConfig = Firebase.remoteConfig
            val isOpen = firebaseRemoteConfig.getString(key)
            isOpen
        } catch (e: Throwable){
            ""
        }
    }

    fun requestRemoteConfig() {
        try {
            val firebaseRemoteConfig = Firebase.remoteConfig
            // Values are fetched from the server at most once every 12 hours; within that window
            // the cached values are used.
            firebaseRemoteConfig.setConfigSettingsAsync(remoteConfigSettings { minimumFetchIntervalInSeconds = TimeUnit.HOURS.toSeconds(12) })

            firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val updated = task.result
                        val updatedMessage = { "Config params updated: $updated configs = ${describeRemoteConfigs()}" }
                        // Only a fetch that changed the active values rebuilds the snapshot and
                        // launches storeDnsJson through CoroutineLauncher.
                        if (updated) {
                            configSnapshot.update(buildAbGroupString())
                            CoroutineLauncher.launch {
                                storeDnsJson()
                            }
                        }
                    } else {
                        "Config params failed: ${task.exception}"
                    }
                }
        } catch (e: Throwable){
        }
    }
    private fun describeRemoteConfigs(): String {
        val configs = Firebase.remoteConfig.all
        return configs.map { (key, value) ->
            "$key=${value.asString()}"
        }.joinToString(prefix = "RemoteConfigs:[", separator = ", ", postfix = "]")
    }

    private fun storeDnsJson() {
        // An empty or missing da_json_dns value falls back to DnsDefaults, and a failed store
        // write is swallowed by runCatching.
        val dnsJson = getConfig("da_json_dns").takeIf { !it.isNullOrEmpty() }
            ?: DnsDefaults.getDefaultConfig()
        runCatching {
            DataStore.getDnsStore().put(dnsJson)
        }
    }

    fun getConfigSnapshot(): ObservableValue<String> = configSnapshot
}
