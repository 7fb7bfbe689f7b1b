package com.galtenor.kxqp.model

/**
 * <p>
 *   VIP历史对应的所有价格
 * <p/>
 *
 */
class AllSku {

    /**
     * Each list holds past prices. A null list and an empty list are not equal.
     */
    var oldMonthPrice: List<String>? =null
    var oldQuarterPrice: List<String>? =null
    var oldYearPrice: List<String>? =null
    var oldTrialPrice: List<String>? =null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AllSku

        // List equality is element by element and in order, so the same prices in another order
        // differ.
        if (oldMonthPrice != other.oldMonthPrice) return false
        if (oldQuarterPrice != other.oldQuarterPrice) return false
        if (oldYearPrice != other.oldYearPrice) return false
        if (oldTrialPrice != other.oldTrialPrice) return false

        return true
    }

    override fun hashCode(): Int {
        var result = oldMonthPrice?.hashCode() ?: 0
        result = 31 * result + (oldQuarterPrice?.hashCode() ?: 0)
        result = 31 * result + (oldYearPrice?.hashCode() ?: 0)
        result = 31 * result + (oldTrialPrice?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints list contents, with null shown as "null".
     */
    override fun toString(): String {
        return "AllSku{" +
                "oldMonthPrice=" + oldMonthPrice +
                ", oldQuarterPrice=" + oldQuarterPrice +
                ", oldYearPrice=" + oldYearPrice +
                ", oldTrialPrice=" + oldTrialPrice +
                '}'
    }
}
