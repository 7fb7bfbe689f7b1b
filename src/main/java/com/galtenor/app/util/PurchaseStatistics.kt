/*
 * Sends purchase analytics for subscriptions: the start of a purchase, its success, and a first
 * payment recorded once per period. Each entry point returns early when its ProductDetails is
 * null, and it maps the SKU type from SubscriptionManager to a period code for the tracker.
 * onPurchaseSuccess sends the tracker event and pay_success, then calls trackPayEvents for the
 * revenue events. trackFirstPay keeps its flags in the statistic_flag preferences.
 */
package com.galtenor.app.util

import analytics.AnalyticsClient
import android.content.Context
import app.billing.SubscriptionManager
import com.android.billingclient.api.Purchase
import common.ObjectUtils
import common.PurchaseProductIds
import prefs.PrefsHelper
import product.ProductDetails
import referrer.ReferrerHolder
import app.analytics.BiReport

object PurchaseStatistics {
    /**
     * Maps SKU type to period code: type 3 (yearly in getPeriodName) gives 2, 1 gives 1, 2 gives
     * 5, 5 gives 7, 6 gives 8 and 7 gives 9; unknown types fall back to 1, the same code as
     * monthly.
     */
    private fun getSubscriptionPeriod(productDetails: ProductDetails): Int {
        val sku = productDetails.sku
        val type = SubscriptionManager.getInstance().getSkuType(sku)
        // 商品类型映射为统计周期
        return when (type) {
            3 -> {
                2
            }
            1 -> {
                1
            }
            2 -> {
                5
            }
            5 -> {
                7
            }
            6 -> {
                8
            }
            7 -> {
                9
            }
            else -> {
                1
            }
        }
    }

    private fun trackPayEvents(context: Context, purchase: Purchase, productDetails: ProductDetails) {
        val payAppFlyerEventMap: MutableMap<String, Any?> = LinkedHashMap()
        payAppFlyerEventMap["sku"] = productDetails.sku
        val revenue = productDetails.price
        payAppFlyerEventMap["af_revenue"] = revenue
        payAppFlyerEventMap["af_currency"] = productDetails.currency
        payAppFlyerEventMap["orderInfo"] = purchase.getOriginalJson()
        // Free SKUs skip the new_pay_success event; da_pay_success below is sent for every
        // purchase.
        if (!SubscriptionManager.getInstance().isFreeSku(PurchaseProductIds.getProductId(purchase))) {
            val eventMap: MutableMap<String, Any?> = LinkedHashMap()
            eventMap["revenue"] = revenue
            eventMap["currency"] = productDetails.currency
            eventMap["orderId"] = ObjectUtils.valueOrDefault(purchase.getOrderId(), "")
            eventMap["productId"] = PurchaseProductIds.getProductId(purchase)
            eventMap["purchaseTime"] = purchase.getPurchaseTime()
            eventMap["purchaseState"] = purchase.getPurchaseState()
            eventMap["autoRenewing"] = purchase.isAutoRenewing()
            eventMap["acknowledged"] = purchase.isAcknowledged()
            EventReporter.reportEvent(context, "new_pay_success", eventMap)
        }
        // The parameters are handed over as a lambda that calls buildPayEventParams.
        BiReport.trackWithParams("da_pay_success") {
            buildPayEventParams(purchase, productDetails)
        }
    }

    /**
     * A null order id is reported as an empty string.
     */
    private fun buildPayEventParams(purchase: Purchase, productDetails: ProductDetails): Map<String, Any?> {
        return mapOf(
            "refer" to ReferrerHolder.getReferrer(),
            "order_id" to ObjectUtils.valueOrDefault(purchase.getOrderId(), ""),
            "sku_id" to productDetails.sku,
            "currency" to productDetails.currency,
            "value" to productDetails.price
        )
    }

    fun trackFirstPay(context: Context?, details: ProductDetails?) {
        // The first launch time is the base of the extra value: a payment made 60000 ms after it
        // sends "60000".
        val time = PrefsHelper.getLong(context, "statistic_flag", "first_in_time", 0)
        if (time == 0L) {
            //如果第一次启动时间都没有记录，说明时间还没有获取到
            return
        }
        if (details == null) {
            return
        }
        val period = getSubscriptionPeriod(details)
        // Each period code has its own flag key, so code 5 uses first_pay_quarter; codes without a
        // case, such as 8 and 9, share first_pay_month.
        val key = when (period) {
            2 -> {
                "first_pay_year"
            }
            5 -> {
                "first_pay_quarter"
            }
            1 -> {
                "first_pay_month"
            }
            7 -> {
                "first_pay_free_month"
            }
            else -> {
                "first_pay_month"
            }
        }
        val first = PrefsHelper.getBoolean(context, "statistic_flag", key, true)
        // The flag is cleared before sending, so each key fires at most once while the preferences
        // last, even if the send fails.
        if (first) {
            PrefsHelper.putBoolean(context, "statistic_flag", key, false)
            AnalyticsClient.getInstance().getTracker()
                    .setCategory("月费")
                    .setEventId(96000)
                    .setUserId(FlagState.getPrimaryValue())
                    .setPeriod(period)
                    .setFlag(3)
                    .setExtra(((System.currentTimeMillis() - time)).toString())
                    .send(context)
        }
    }

    /**
     * The name comes straight from the SKU type, not from the period code; an unlisted type
     * returns an empty string.
     */
    fun getPeriodName(details: ProductDetails): String {
        var periodName = ""
        val period = SubscriptionManager.getInstance().getSkuType(details.sku)
        when (period) {
            3 -> {
                periodName = "yearly"
            }
            7 -> {
                periodName = "free_yearly"
            }
            2 -> {
                periodName = "quarterly"
            }
            6 -> {
                periodName = "free_quarterly"
            }
            1 -> {
                periodName = "monthly"
            }
            5 -> {
                periodName = "free_monthly"
            }
        }
        return periodName
    }

    fun trackPayStart(context: Context?, details: ProductDetails?) {
        if (details == null) {
            return
        }
        // The flag is the secondary value plus 1, while onPurchaseSuccess sends the value itself,
        // so start and success events under event id 96000 carry different flags.
        AnalyticsClient.getInstance().getTracker()
                .setEventId(96000)
                .setUserId(FlagState.getPrimaryValue())
                .setPeriod(getSubscriptionPeriod(details))
                .setFlag(FlagState.getSecondaryValue() + 1)
                .build()
                .send(context)
    }

    fun onPurchaseSuccess(context: Context?, purchase: Purchase, details: ProductDetails?) {
        if (details == null) {
            return
        }
        // context must not be null here: the !! throws otherwise, and the smart cast then lets it
        // pass to trackPayEvents.
        ActionReporter.report(context!!, 4)
        // The extra field holds JSON with the SKU, order id, currency and price.
        AnalyticsClient.getInstance().getTracker()
                .setEventId(96000)
                .setUserId(FlagState.getPrimaryValue())
                .setPeriod(getSubscriptionPeriod(details))
                .setFlag(FlagState.getSecondaryValue())
                .setExtra(JsonParams.getInstance().newBuilder()
                        .put("sku_id", details.sku)//sku id
                        .put("order_id", ObjectUtils.valueOrDefault(purchase.getOrderId(), ""))//order id
                        .put("currency", details.currency)
                        .putLong("value", details.price)
                        .toJson())
                .build()
                .send(context)
        EventReporter.reportEvent(context, "pay_success")
        trackPayEvents(context, purchase, details)
    }
}
