/*
 * Groups the historical SKU string lists for each VIP period, read by Gson from the oldMonthPrice,
 * oldQuarterPrice, oldYearPrice and oldTrialPrice keys. A list stays null when its key is absent.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

/**
 * <p>
 *   VIP历史对应的所有价格
 * <p/>
 *
 */
class AllSku {

    @SerializedName("oldMonthPrice")
    var monthlySkus: List<String>? =null
    @SerializedName("oldQuarterPrice")
    var quarterlySkus: List<String>? =null
    @SerializedName("oldYearPrice")
    var yearlySkus: List<String>? =null
    /**
     * The trial key fills monthlyFreeSkus.
     */
    @SerializedName("oldTrialPrice")
    var monthlyFreeSkus: List<String>? =null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AllSku

        // List equality compares elements in order, so the same SKUs in a different order are
        // unequal.
        if (monthlySkus != other.monthlySkus) return false
        if (quarterlySkus != other.quarterlySkus) return false
        if (yearlySkus != other.yearlySkus) return false
        if (monthlyFreeSkus != other.monthlyFreeSkus) return false

        return true
    }

    override fun hashCode(): Int {
        var result = monthlySkus?.hashCode() ?: 0
        result = 31 * result + (quarterlySkus?.hashCode() ?: 0)
        result = 31 * result + (yearlySkus?.hashCode() ?: 0)
        result = 31 * result + (monthlyFreeSkus?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints the JSON key names rather than the property names.
     */
    override fun toString(): String {
        return "AllSku{" +
                "oldMonthPrice=" + monthlySkus +
                ", oldQuarterPrice=" + quarterlySkus +
                ", oldYearPrice=" + yearlySkus +
                ", oldTrialPrice=" + monthlyFreeSkus +
                '}'
    }
}
