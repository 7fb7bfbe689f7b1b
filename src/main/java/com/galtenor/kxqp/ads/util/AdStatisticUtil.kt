/*
 * Sends ad analytics events through AnalyticsUtil: an impression event named zm_ad_impression and
 * a paid-value event named zm_ad_paid. Each tracking call first logs the bean through LogUtil,
 * then sends the bean's toMap output as the event parameters. The two nested beans hold the event
 * fields and map them to snake_case parameter names.
 */
package com.galtenor.kxqp.ads.util

import android.content.Context
import app.util.firstNonNull
import com.galtenor.kxqp.util.AnalyticsUtil
import com.galtenor.kxqp.util.LogUtil

object AdStatisticUtil {
    private const val TAG = "AdStatisticUtil"

    fun trackAdImpression(context: Context, adStatisticBean: AdStatisticBean) {
        // The log message is passed as a lambda built from logAdStatistic, not as a ready string.
        LogUtil.a(TAG) { logAdStatistic(adStatisticBean) }
        AnalyticsUtil.trackEvent(context, "zm_ad_impression", adStatisticBean.toMap())
    }

    private fun logAdStatistic(adStatisticBean: AdStatisticBean): String {
        return "trackEvent: adStatisticBean = $adStatisticBean"
    }

    fun trackAdValue(context: Context, adValueStatisticBean: AdValueStatisticBean) {
        LogUtil.a(TAG) { logAdValueStatistic(adValueStatisticBean) }
        AnalyticsUtil.trackEvent(context, "zm_ad_paid", adValueStatisticBean.toMap())
    }

    private fun logAdValueStatistic(adValueStatisticBean: AdValueStatisticBean): String {
        return "trackEvent: adValueStatisticBean = $adValueStatisticBean"
    }

    //广告模块位置	place_id	int
    //广告来源（类型）编号	ad_source_id	String
    //广告来源（网络）名称	ad_source_name	String
    //广告单元ID	ad_unit_id	String
    class AdStatisticBean(
        private val placeId: Int,
        private val adSourceId: String?,
        private val adSourceName: String?,
        private val adUnitId: String
    ) {
        override fun toString(): String {
            return "AdStatisticBean(" +
                    "placeId=$placeId, " +
                    "adSourceId=$adSourceId, " +
                    "adSourceName=$adSourceName, " +
                    "adUnitId='$adUnitId')"
        }

        /**
         * Keys follow the table above. The nullable source id and name go through firstNonNull
         * with an empty string as the second argument, while place and unit id are put as they
         * are.
         */
        fun toMap(): Map<String, Any?> {
            return hashMapOf<String, Any?>().apply {
                put("place_id", placeId)
                put("ad_source_id", firstNonNull(adSourceId, ""))
                put("ad_source_name", firstNonNull(adSourceName, ""))
                put("ad_unit_id", adUnitId)
            }
        }
    }

    class AdValueStatisticBean(
        private val currency: String,
        private val precision: Int,
        private val value: Double,
        private val adUnitId: String,
        private val adSourceName: String?
    ) {
        override fun toString(): String {
            return "AdValueStatisticBean(" +
                    "currency='$currency', " +
                    "precision=$precision, " +
                    "value=$value, " +
                    "adUnitId='$adUnitId', " +
                    "adSourceName=$adSourceName)"
        }

        /**
         * Currency, precision, value and unit id are put unchanged; only the nullable source name
         * goes through firstNonNull with an empty-string argument.
         */
        fun toMap(): Map<String, Any?> {
            return hashMapOf<String, Any?>().apply {
                put("currency", currency)
                put("precision", precision)
                put("value", value)
                put("ad_unit_id", adUnitId)
                put("ad_source_name", firstNonNull(adSourceName, ""))
            }
        }
    }

}
