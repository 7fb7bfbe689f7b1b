package com.galtenor.kxqp.util

import android.content.Context
import abtest.ProductCatalog
import abtest.ProductDetails2
import app.bi.EventTracker
import com.android.billingclient.api.Purchase
import purchase.PurchaseProductIds

/**
 * Statistics of the pay pop-ups and the pay page: shown, clicked, paid or not, and the product
 * that the account holds.
 */
object PayStatisticUtil {

    /** The period name of a product, as the events report it. */
    fun getSubscriptionPeriod(details: ProductDetails2?): String =
        when (ProductCatalog.productTypeCode(details?.productId)) {
            1 -> "month"
            2 -> "quarter"
            3 -> "year"
            4, 5, 6, 7 -> "free_trial"
            8 -> "week"
            else -> "other"
        }

    /** Keeps the product that the latest purchase query found as a user property ("" for none). */
    fun saveInfo(purchase: Purchase?) {
        AnalyticsTracker.setUserProperty("vip_sku", PurchaseProductIds.getProductId(purchase))
    }

    fun reportVipButtonShowDialog(isFreeTrial: Boolean) {
        EventTracker.trackEvent("da_vip_popup_cards_show") { mapOf("free_trial" to isFreeTrial) }
    }

    fun reportVipDialogClick() {
        EventTracker.trackEvent("da_vip_popup_pay_click")
    }

    /** The billing flow ended without a purchase. */
    fun onPurchaseDetailsUpdated(context: Context, details: ProductDetails2) {
        AnalyticsTracker.trackEvent(context, "vip_pay_failed", skuParams(details))
    }

    fun reportPaySuccess(context: Context, purchase: Purchase, details: ProductDetails2) {
        AnalyticsTracker.trackEvent(
            context,
            "vip_pay_success",
            skuParams(details) + ("order_id" to purchase.orderId.orEmpty())
        )
    }

    /** The billing flow ended with a purchase of the product. */
    fun onPurchaseDetailsReady(context: Context, details: ProductDetails2) {
        EventTracker.trackEvent("da_vip_purchase") { skuParams(details) }
    }

    private fun skuParams(details: ProductDetails2): Map<String, String> =
        mapOf("sku_id" to details.productId, "sku_name" to getSubscriptionPeriod(details))
}
