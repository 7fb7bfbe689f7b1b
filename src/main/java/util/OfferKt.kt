package util

import com.android.billingclient.api.ProductDetails

/** The first pricing phase of the product's first offer: what the buyer pays now (0 in a free trial). */
fun findPricingPhase(productDetails: ProductDetails): ProductDetails.PricingPhase? =
    productDetails.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()

/** The token of the product's first offer, which a billing flow needs to buy it. */
fun findOfferToken(productDetails: ProductDetails): String? =
    productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken
