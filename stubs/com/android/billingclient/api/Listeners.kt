// Stand-in for Google Play Billing (not served by a reachable registry): its callback interfaces.
package com.android.billingclient.api

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, result: QueryProductDetailsResult)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>)
}

/** What the Kotlin queryPurchasesAsync gives back. */
data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

/** The Kotlin suspend form of [BillingClient.queryPurchasesAsync]. */
suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams): PurchasesResult {
    var result: PurchasesResult? = null
    queryPurchasesAsync(params) { billingResult, list -> result = PurchasesResult(billingResult, list) }
    return result!!
}
