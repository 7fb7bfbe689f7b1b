/*
 * Holds remote config read lazily from the dynamicInfoPref JSON, with a default DynamicInfo when
 * parsing fails. Typed getters accept only in-range values and otherwise return fixed defaults.
 * requestInfo fetches fresh data, and DynamicInfoSuccessCallback swaps the held value, so getters
 * see updates without a restart.
 */
package com.galtenor.app.util

import android.content.Context
import android.text.TextUtils
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.model.DynamicInfo
import com.google.gson.JsonSyntaxException
import ext.execute
import ext.ifNull
import net.ApiClient
import state.ValueHolder
import java.util.concurrent.TimeUnit

object RemoteConfig {

    /**
     * Kotlin's lazy is synchronized by default, so the preference is read and parsed once, on the
     * first getInfo.
     */
    private val lazyInfo = lazy {
        createInfo()
    }

    internal fun getInfo(): ValueHolder<DynamicInfo> = lazyInfo.value

    private fun createInfo(): ValueHolder<DynamicInfo> {
        val data = DataStore.dynamicInfoPref().get()
        // Only JsonSyntaxException is caught; a null result from fromJson, as with an absent
        // string, also falls back to DynamicInfo().
        val dynamicInfo = try {
            JsonUtil.gson.fromJson(data, DynamicInfo::class.java)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        }.ifNull(DynamicInfo())

        return ValueHolder(dynamicInfo)
    }

    fun getRetryCount(): Int = getInfo().value.intConf.retryCount.takeIf {
        it != null && it in 0..20
    } ifNull 5

    /**
     * cacheDuration is in seconds and capped at 86400 (24 hours); a null or out-of-range value
     * becomes 3600 s, which returns 3,600,000 ms.
     */
    fun getCacheDurationMillis(): Long = TimeUnit.SECONDS.toMillis(getInfo().value.intConf.cacheDuration.takeIf {
        it != null && it in 0..TimeUnit.HOURS.toSeconds(24).toInt()
    }?.toLong() ifNull TimeUnit.HOURS.toSeconds(1))

    fun getRequestTimeout(): Long = (getInfo().value.intConf.requestTimeout.takeIf {
        // The valid range is 0 to 30000 ms, so a stored 45000 falls back to 5000.
        it != null && it in 0..30 * 1000
    } ifNull 5000).toLong()

    fun getAppMessage(): String = getInfo().value.strConf.appMessage.takeIf {
        TextUtils.isEmpty(it).not()
    } ifNull ""

    fun getBackoffCount(): Int = getInfo().value.intConf.backoffCount.takeIf {
        it != null && it in 0..10
    } ifNull 3

    fun getRetryDelay(): Int = getInfo().value.intConf.retryDelay.takeIf {
        it != null && it in 0..5000
    } ifNull 500

    fun getReadTimeout(): Int = getInfo().value.intConf.readTimeout.takeIf {
        it != null && it in 0..30000
    } ifNull 10000

    fun getBettingUrl(): String = getInfo().value.strConf.bettingUrl.let {
        if (it == null) {
            return@let null
        }

        return@let if (
            it.startsWith("http://", ignoreCase = true) ||
            it.startsWith("https://", ignoreCase = true)
        ) {
            it
        } else {
            null
        }
    }.ifNull("https://h5.app.example/football-betting/")

    fun isClosePage() = getInfo().value.strConf.bettingUrl.equals("close", ignoreCase = true)

    /**
     * Results go to DynamicInfoSuccessCallback, and failures go to DynamicInfoErrorCallback, which
     * ignores them.
     */
    fun requestInfo(context: Context) {
        ApiClient.getInstance().requestDynamicInfo().execute(
            DynamicInfoSuccessCallback,
            DynamicInfoErrorCallback,
        )
    }

}
