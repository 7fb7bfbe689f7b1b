/*
 * Wraps one Play Billing ProductDetails and fixes its price fields once in the constructor, so the
 * overridden getters only return stored values. Missing pricing data becomes an empty string or
 * zero micros instead of null.
 */
package app.billing

import app.util.text.orDefault
import app.extensions.periodLabel
import app.extensions.pricingPhase
import com.android.billingclient.api.ProductDetails

class ProductDetailsWrapper(productDetails: ProductDetails) : BaseProduct() {
    private val productDetails: ProductDetails
    private val productId: String
    private val pricingPhase: ProductDetails.PricingPhase?
    private val formattedPrice: String
    private val priceMicros: Long
    private val currencyCode: String
    private val periodLabel: String
    private val isFreeFlag: Boolean
    private val recurringPhase: ProductDetails.PricingPhase?
    private val displayPrice: String

    init {
        this.productDetails = productDetails
        this.productId = productDetails.productId
        this.pricingPhase = productDetails.pricingPhase()
        this.formattedPrice = this.pricingPhase?.formattedPrice.orDefault("")
        this.priceMicros = this.pricingPhase?.priceAmountMicros.orDefault(0L)
        this.currencyCode = this.pricingPhase?.priceCurrencyCode.orDefault("")
        this.periodLabel = productDetails.periodLabel()
        // Counts as free only when a pricing phase exists and costs zero micros; a missing phase
        // counts as not free.
        this.isFreeFlag = this.pricingPhase != null && this.pricingPhase.priceAmountMicros == 0L
        val offerDetails = productDetails.subscriptionOfferDetails
        // Takes the last phase of the first offer whose recurrence mode is 1, the library's
        // infinite-recurring value.
        this.recurringPhase = offerDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull { phase -> phase.recurrenceMode == 1 }
        // Relies on isFreeFlag and formattedPrice being assigned above. Example: a zero-micros
        // phase shows the recurring phase's price instead; with no recurring phase, it falls back
        // to the formatted price.
        this.displayPrice = if (isFree()) this.recurringPhase?.formattedPrice.orDefault(getFormattedPrice()) else getFormattedPrice()
    }

    override fun getFormattedPrice(): String = formattedPrice

    override fun getPriceMicros(): Long = priceMicros

    override fun getCurrencyCode(): String = currencyCode

    override fun getProductId(): String = productId

    override fun getDisplayPrice(): String = displayPrice

    override fun isFree(): Boolean = isFreeFlag

    fun getPeriodLabel(): String = periodLabel

    override fun getProductDetails(): ProductDetails = productDetails
}
