/*
 * Serves remotely tunable settings taken from a JSON string kept in DataStore, parsed into a
 * SimpleState the first time any property reads it. Each getter reads the current value and
 * replaces a missing or out-of-range number with a fixed default. requestDynamicInfo fetches fresh
 * info from the log service. On success it swaps the in-memory state and stores the new JSON only
 * when the data changed, then calls the package-match report.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.text.TextUtils
import app.net.api.ApiClient
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.model.DynamicInfo
import com.galtenor.kxqp.model.ResponseData
import com.google.gson.JsonParseException
import app.util.text.orDefault
import app.util.text.subscribeSafely
import region.CountryCodes
import datastore.SimpleState
import java.util.concurrent.TimeUnit

object DynamicConfig {

    /**
     * Lazy, so the stored JSON is parsed only once; later reads see whatever requestDynamicInfo
     * last put into the state.
     */
    private val holder by lazy { loadHolder() }

    private fun loadHolder(): SimpleState<DynamicInfo> {
        val json = DataStore.getDynamicInfoJson().getValue()
        // A JsonParseException is printed and treated as null, and orDefault turns either that or
        // a null result from fromJson into a default DynamicInfo.
        val info = try {
            JsonUtils.getGson().fromJson(json, DynamicInfo::class.java)
        } catch (e: JsonParseException) {
            e.printStackTrace()
            null
        }.orDefault(DynamicInfo())
        return SimpleState(info)
    }

    val isAppStartInterEnabled: Boolean
        get() = holder.currentValue.intConf.appStartInter == 1

    val showTimeout: Int
        get() = holder.currentValue.intConf.showTimeout?.takeIf { it in 0..20 }.orDefault(5)

    val cacheExpiryMillis: Long
        get() = TimeUnit.SECONDS.toMillis(
            holder.currentValue.intConf.cacheTimeout?.takeIf {
                // Accepts 0..86400 seconds and falls back to 3600 seconds; for example 7200 gives
                // 7,200,000 ms, and 90000 gives the default 3,600,000 ms.
                it in 0..TimeUnit.HOURS.toSeconds(24).toInt()
            }.orDefault<Number>(TimeUnit.HOURS.toSeconds(1)).toLong()
        )

    /**
     * Null or a value outside 0..30000 falls back to 5000, then widens to Long.
     */
    val apiAdSkipTimeout: Long
        get() = holder.currentValue.intConf.apiAdSkipTimeout?.takeIf { it in 0..30_000 }.orDefault(5000).toLong()

    /**
     * Null and empty both map to "", so callers never receive null.
     */
    val socketAddress: String
        get() = holder.currentValue.strConf.socketAddress
            .takeUnless { TextUtils.isEmpty(it) }
            .orDefault("")

    val socketConnectRetryTime: Int
        get() = holder.currentValue.intConf.socketConnectRetryTime?.takeIf { it in 0..10 }.orDefault(3)

    val socketConnectTimeout: Int
        get() = holder.currentValue.intConf.socketConnectTimeout?.takeIf { it in 0..5000 }.orDefault(500)

    val socketTotalTimeout: Int
        get() = holder.currentValue.intConf.socketTotalTimeout?.takeIf { it in 0..30_000 }.orDefault(10000)

    /**
     * Needs both the config switch set to 1 and CountryCodes.isKorea().
     */
    val isKrLocalPackageEnabled: Boolean
        get() = holder.currentValue.intConf.krLocalPackage == 1 && CountryCodes.isKorea()

    private inline fun loge(msg: () -> String) = LogUtil.error("DynamicConfig", msg())

    fun requestDynamicInfo(context: Context) {
        fun handleResponse(responseData: ResponseData<DynamicInfo>) {
            loge {
                "requestDynamicInfo: onSuccess: responseData = $responseData"
            }
            if (responseData.isSuccess()) {
                val data = responseData.data
                // Compares with DynamicInfo equality, so an unchanged response rewrites neither
                // the state nor the store.
                if (data != holder.currentValue) {
                    holder.setValue(responseData.data)
                    DataStore.getDynamicInfoJson().setValue(JsonUtils.toJsonString(responseData.data))
                }
            }
            // Runs on every successful response, whether or not the data changed.
            if (responseData.isSuccess()) {
                PkgMatchStatisticsUtil.tryReportOnce(context)
            }
        }

        fun handleError(throwable: Throwable) {
            loge {
                "requestDynamicInfo: onError: throwable = $throwable"
            }
        }
        // Failures are only logged, so the previously loaded config stays in effect.
        ApiClient.getLogService().getDynamicInfo().subscribeSafely({ handleResponse(it) }, { handleError(it) })
    }
}
