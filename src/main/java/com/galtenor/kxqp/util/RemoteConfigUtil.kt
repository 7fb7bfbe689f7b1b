/*
 * Sets Firebase Remote Config's minimum fetch interval to 12 hours, then fetches and activates
 * values. When activation changes anything, configCache is refreshed with a summary of the
 * ab_group_ keys, and the stored DNS config is updated in a coroutine. Exceptions while setting up
 * the fetch are swallowed. getRemoteString returns an empty string whenever reading throws.
 */
package com.galtenor.kxqp.util

import android.text.TextUtils
import com.galtenor.kxqp.datastore.DataStore
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import datastore.DefaultValueState
import app.util.text.launchInScope
import java.util.concurrent.TimeUnit

object RemoteConfigUtil {
    private val defaultValues: Map<String, Int> = mapOf()

    /**
     * The cache is seeded when the object is first initialised, from whatever values are active at
     * that moment.
     */
    val configCache: DefaultValueState<String> =
        DefaultValueState(collectAbGroups())

    fun fetchRemoteConfig() {
        try {
            val remoteConfig = Firebase.remoteConfig
            val configSettings = remoteConfigSettings {
                setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(12))
            }
            remoteConfig.setConfigSettingsAsync(configSettings)
            remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // 延迟构建的日志内容
                    val logMessage = { "Config params updated: ${task.result} configs = ${describeConfigs()}" }
                    val updated = task.result
                    // The cache and DNS config are refreshed only when activation reports that the
                    // values changed.
                    if (updated) {
                        configCache.setValue(collectAbGroups())
                        launchInScope { updateDnsConfig() }
                    }
                } else {
                    val exception = task.exception
                    StringBuilder().append("Config params failed: ").append(exception)
                }
            }
        } catch (e: Throwable) {
        }
    }

    private fun describeConfigs(): String {
        val list = Firebase.remoteConfig.all.map { entry ->
            "${entry.key}=${entry.value.asString()}"
        }

        return list.joinToString(", ", prefix = "RemoteConfigs:[", postfix = "]")
    }

    private fun updateDnsConfig() {
        val dnsJson = getRemoteString("da_json_dns")
        // An empty or missing remote value falls back to the DNS config's default, so a cleared
        // remote key resets the stored value.
        val target = (dnsJson.takeUnless { TextUtils.isEmpty(it) }) ?: DataStore.dnsConfig().defaultValue
        runCatching { DataStore.dnsConfig().setValue(target) }
    }

    /**
     * Example: ab_group_a="1" and ab_group_b="x" become "A1" and "BX", which join to "A1,BX". With
     * more than nine groups, the sorted list is cut after nine entries and ends with "...". Any
     * exception yields an empty string.
     */
    private fun collectAbGroups(): String {
        return runCatching {
            Firebase.remoteConfig.all
                .filterKeys { it.startsWith("ab_group_") }
                .map { (key, value) ->
                    val group = key.replace("ab_group_", "")
                    "$group${value.asString()}".uppercase()
                }
                .sorted()
                .joinToString(",", limit = 9)
        }.getOrElse { "" }
    }

    fun getRemoteString(key: String): String {
        return runCatching { Firebase.remoteConfig.getString(key) }.getOrElse { "" }
    }

}
