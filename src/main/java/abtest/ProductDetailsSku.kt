/*
 * Adapts a Play Billing ProductDetails to ProductDetails2 by reading price, currency, offer token
 * and free flag once at construction and returning those cached values from its getters. The
 * pricing phase picked by findPricingPhase drives most fields, while the display price may instead
 * come from the first offer's last infinitely recurring phase.
 */
package abtest

import com.android.billingclient.api.ProductDetails
import util.findOfferToken
import util.findPricingPhase
import app.util.text.orDefault

class ProductDetailsSku(private val productDetails: ProductDetails) : ProductDetails2() {

    private val productId = productDetails.productId
    private val pricingPhase = findPricingPhase(productDetails)
    private val formattedPrice = pricingPhase?.formattedPrice.orDefault("")
    private val priceMicros = pricingPhase?.priceAmountMicros.orDefault(0L)
    private val currencyCode = pricingPhase?.priceCurrencyCode.orDefault("")
    private val offerToken = findOfferToken(productDetails)
    /**
     * A missing pricing phase counts as not free.
     */
    private val isFree = pricingPhase?.run{ priceAmountMicros == 0L} ?: false
    // Last infinitely recurring phase of the first offer, i.e. the price charged after a free phase
    private val recurringPhase = productDetails.subscriptionOfferDetails?.firstOrNull()
        ?.pricingPhases?.pricingPhaseList?.lastOrNull { it.recurrenceMode == ProductDetails.RecurrenceMode.INFINITE_RECURRING }
    /**
     * For a free phase the display price shows what is charged afterwards: a zero-priced trial
     * followed by a recurring 5.99 phase displays 5.99, while getFormattedPrice keeps the trial's
     * own price.
     */
    private val displayPrice = if (isFree) recurringPhase?.formattedPrice.orDefault(formattedPrice) else formattedPrice

    override fun getFormattedPrice(): String {
        return formattedPrice
    }

    override fun getPriceMicros(): Long {
        return priceMicros
    }

    override fun getCurrencyCode(): String {
        return currencyCode
    }

    override fun getProductId2(): String {
        return productId
    }

    override fun isFree(): Boolean {
        return isFree
    }

    fun getOfferToken(): String? {
        return offerToken
    }

    override fun getDisplayPrice(): String {
        return displayPrice
    }

    override fun getProductDetails(): ProductDetails {
        return productDetails
    }
}
