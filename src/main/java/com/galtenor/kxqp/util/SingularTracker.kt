/*
 * Sets up the Singular SDK and reports attribution data to analytics. `initSingular` builds the
 * config with an attribution callback, an SDID handler, the launching activity's intent when given
 * an `Activity`, and the install id as user id. When no attribution JSON is stored yet, it records
 * a start time and schedules a check 60 seconds later. That check reports a timeout event if the
 * JSON is still empty. When attribution arrives, the callback stores it as JSON, reports a success
 * event with elapsed times on a first run, and sends campaign fields to `BiManager`.
 */
package com.galtenor.kxqp.util

import android.app.Activity
import android.content.Context
import com.galtenor.kxqp.bean.DeviceAttribution
import com.galtenor.kxqp.datastore.DataStore
import com.singular.sdk.SDIDAccessorHandler
import com.singular.sdk.Singular
import com.singular.sdk.SingularAdData
import com.singular.sdk.SingularConfig
import app.bi.BiManager
import app.bi.EventTracker
import app.util.text.delaySchedule
import java.util.concurrent.TimeUnit

object SingularTracker {

    private val singularConfig = SingularConfig(
        "YOUR_SINGULAR_API_KEY",
        "YOUR_SINGULAR_SECRET"
    )

    /**
     * Set only when `initSingular` finds no stored attribution. Both duration fields below
     * subtract it.
     */
    private var attributionStartTime = 0L

    fun trackAdRevenue(platform: String, currency: String, revenue: Double) {
        // Zero revenue is skipped; any other value, including a negative one, is sent.
        if (revenue != 0.0) {
            Singular.adRevenue(SingularAdData(platform, currency, revenue))
        }
    }

    fun initSingular(context: Context) {
        IdentifierUtils.getAppSetId(context)
        try {
            // Read before init, so the callback knows whether this is the first attribution for
            // this install.
            val noAttributionData = DataStore.attributionJson.value.isEmpty()
            if (noAttributionData) {
                attributionStartTime = System.currentTimeMillis()
                // After 60 seconds the check reports a timeout only if the callback has not stored
                // attribution by then.
                delaySchedule(TimeUnit.SECONDS.toMillis(60)) {
                    scheduleTimeoutCheck()
                }
            }

            val config = singularConfig.withSingularDeviceAttribution { attributionData ->
                val deviceAttribution = parseAttribution(attributionData)
                DataStore.attributionJson.value = JsonUtils.toJsonString(deviceAttribution)
                if (noAttributionData) {
                    fetchAttributionEvent(context, deviceAttribution)
                }
                trackEvent(hashMapOf(
                    "s_campaign_id" to deviceAttribution.campaignId,
                    "s_campaign_name" to deviceAttribution.campaignName,
                    "s_network" to deviceAttribution.network,
                ))
            }.withSdidAccessorHandler(SdidListener())
                .also {
                    (context as? Activity)?.let { activity ->
                        // 深度链接回调无需处理
                        it.withSingularLink(activity.intent) { }
                    }
                }.withCustomUserId(DataStore.installId.value)
            Singular.init(context, config)
        } catch (e: Exception) {
            SafeLogger.logMessage("SingularUtil", "initSingularSDK: failed: ${e.message}")
        }
    }

    fun onTrackingAccepted() {
        val canRequestAds = DataStore.canRequestAds()
        // Opt-in is sent only when `DataStore.canRequestAds()` is true; otherwise nothing is
        // called.
        if (canRequestAds) {
            Singular.trackingOptIn()
        }
    }

    fun setFcmToken(token: String) {
        Singular.setFCMDeviceToken(token)
    }

    private fun parseAttribution(attributionData: Map<String, Any?>): DeviceAttribution {
        // `as?` yields null for missing keys and for values of another type. For example, a
        // `match_type` delivered as a `Long` becomes null.
        val network = attributionData["network"] as? String
        val campaignId = attributionData["campaign_id"] as? String
        val campaignName = attributionData["campaign_name"] as? String
        val passThrough = attributionData["passthrough"] as? String
        val matchType: Int? = attributionData["match_type"] as? Int
        val clickTimestamp: Long? = attributionData["click_timestamp"] as? Long
        return DeviceAttribution(network, campaignId, campaignName, passThrough, matchType, clickTimestamp)
    }

    private fun fetchAttributionEvent(context: Context, singularDeviceAttribution: DeviceAttribution) {
        // Called right after the callback stores the JSON, so this holds whenever that serialized
        // string is non-empty.
        if (DataStore.attributionJson.value.isNotEmpty()) {
            EventTracker.trackEventLazy {
                trackAttributionSuccess(singularDeviceAttribution, context = context)
            }
        }
    }

    private fun trackAttributionSuccess(attribution: DeviceAttribution, context: Context) {
        EventTracker.trackEventWith("get_attribution_info_success") {
            buildAttributionParams(attribution, context)
        }
    }

    private fun buildAttributionParams(attribution: DeviceAttribution, context: Context) = mapOf(
        "s_id" to DataStore.singularId.value,
        "s_install_id" to DataStore.installId.value,
        "s_network" to attribution.network,
        "s_campaign_id" to attribution.campaignId,
        "s_campaign_name" to attribution.campaignName,
        "s_duration" to System.currentTimeMillis() - (if (context is Activity)
            DataStore.activityStartTime else attributionStartTime),
        "s_get_duration" to System.currentTimeMillis() - attributionStartTime,
        "opt" to (if (DataStore.optOutStatus.value == 1) "out" else "in"),
        "count" to DataStore.launchCount.value,
    )

    private fun scheduleTimeoutCheck() {
        if (DataStore.attributionJson.value.isEmpty()) {
            EventTracker.trackEventWith("get_attribution_info_timeout") {
                buildTimeoutParams()
            }
        }
    }

    private fun buildTimeoutParams() = mapOf(
        "opt" to (if (DataStore.optOutStatus.value == 1) "out" else "in"),
        "count" to DataStore.launchCount.value
    )

    @Suppress("UNCHECKED_CAST")
    private fun trackEvent(params: HashMap<String, Any?>) {
        // The cast is unchecked under type erasure, so null values such as a missing campaign id
        // reach `reportAttrs` unchanged.
        BiManager.reportAttrs(params as HashMap<String, Any>)
    }

    class SdidListener : SDIDAccessorHandler {
        override fun sdidReceived(sdid: String?) {
            // Only a non-null SDID is stored, but the report below is sent even when it is null.
            sdid?.let { DataStore.singularId.value = it }
            trackEvent(hashMapOf("s_id" to sdid))
        }

        override fun didSetSdid(sdid: String?) {
            // 无需处理
        }
    }
}
