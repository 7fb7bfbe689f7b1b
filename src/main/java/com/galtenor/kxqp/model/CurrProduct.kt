/*
 * Holds a product as three JSON strings and converts it into a ProductEntry; equals, hashCode and
 * toString use the raw strings, not the converted values.
 */
package com.galtenor.kxqp.model

import app.billing.BillingPeriod
import app.billing.OfferType
import app.billing.ProductEntry
import com.google.gson.annotations.SerializedName

class CurrProduct(
		@SerializedName("period") private val period: String,
		@SerializedName("type") private val type: String,
		@SerializedName("product_id") private val productId: String
) {

	/**
	 * Matching is exact and case-sensitive, and unknown text never throws: "Monthly" becomes
	 * BillingPeriod.ERROR, and any type other than "normal" or "free" becomes OfferType.ERROR.
	 */
	fun toProduct(): ProductEntry {
		val billingPeriod = when (period) {
			"quarterly" -> BillingPeriod.QUARTERLY
			"weekly" -> BillingPeriod.WEEKLY
			"yearly" -> BillingPeriod.YEARLY
			"monthly" -> BillingPeriod.MONTHLY
			else -> BillingPeriod.ERROR
		}

		val offerType = when {
			type == "normal" -> OfferType.NORMAL
			type == "free" -> OfferType.FREE_TRIAL
			else -> OfferType.ERROR
		}

		// productId passes through unchanged, placed between the two mapped enum values.
		return ProductEntry(billingPeriod, productId, offerType)
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is CurrProduct) return false

		if (period != other.period) return false
		if (type != other.type) return false
		if (productId != other.productId) return false

		return true
	}

	override fun hashCode(): Int {
		var result = period.hashCode()
		result = 31 * result + type.hashCode()
		result = 31 * result + productId.hashCode()
		return result
	}

	override fun toString(): String {
		return "CurrProduct(period=$period, type=$type, productId=$productId)"
	}

}
