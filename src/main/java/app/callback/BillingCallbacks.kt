package app.callback

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import abtest.ProductDetails2

/** The end of a billing flow or purchase query: the purchase, or null. */
fun interface BillingCallback {
    fun onBillingResult(billingResult: BillingResult, purchase: Purchase?)
}

/** The products that a query found. */
fun interface BillingResultCallback {
    fun onResult(billingResult: BillingResult, list: List<ProductDetails2>?)
}

fun interface AcknowledgeCallback {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

/** Called when a purchase check finds that VIP has ended. */
fun interface ExpireCallback {
    fun onExpired()
}

fun interface ResultListener<T> {
    fun onResult(result: T)
}
