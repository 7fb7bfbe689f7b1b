/*
 * Holds a fixed list of subscription product entries and answers which store product id to use for
 * a billing period and offer type. It also gives id lists per ProductEntry flag and a numeric type
 * code for an id. Every lookup scans the list in its written order, so the first matching entry
 * wins and reordering changes results. The per-period ids and id lists are lazy: each is built
 * once on first access and reused afterwards. findProductId first looks for an entry whose
 * validCountries holds the device's SIM country tier, then falls back to any enabled entry with
 * the same period and offer type.
 */
package app.billing

import app.version.DeviceInfo2
import com.galtenor.kxqp.datastore.DataStore
import region.CountryCodes

object ProductCatalog {

    /**
     * Built once on first use; every lazy field below and findProductId read this same list.
     */
    private val PRODUCTS: List<ProductEntry> by lazy { buildProducts() }

    /**
     * Resolved once on first access, using the SIM country tier at that moment; a later change of
     * SIM country is not seen by this or the other cached price ids.
     */
    private val weeklyPriceId: String by lazy { findProductId(BillingPeriod.WEEKLY, OfferType.NORMAL) }
    private val monthlyPriceId: String by lazy { findProductId(BillingPeriod.MONTHLY, OfferType.NORMAL) }
    private val quarterlyPriceId: String by lazy { findProductId(BillingPeriod.QUARTERLY, OfferType.NORMAL) }
    private val yearlyPriceId: String by lazy { findProductId(BillingPeriod.YEARLY, OfferType.NORMAL) }
    /**
     * No entry shown has a WEEKLY period, so this and the weekly normal id resolve to
     * findProductId's empty result. The same holds for the quarterly and yearly trial ids, since
     * only MONTHLY entries are FREE_TRIAL.
     */
    private val weeklyTrialPriceId: String by lazy { findProductId(BillingPeriod.WEEKLY, OfferType.FREE_TRIAL) }
    private val monthlyTrialPriceId: String by lazy { findProductId(BillingPeriod.MONTHLY, OfferType.FREE_TRIAL) }
    private val quarterlyTrialPriceId: String by lazy { findProductId(BillingPeriod.QUARTERLY, OfferType.FREE_TRIAL) }
    private val yearlyTrialPriceId: String by lazy { findProductId(BillingPeriod.YEARLY, OfferType.FREE_TRIAL) }
    /**
     * Each list holds, in catalog order, the ids of entries whose named ProductEntry flag returns
     * true, and is built only once.
     */
    private val normalProductIdList by lazy { buildFlaggedIds(ProductEntry::isNormal) }
    private val weeklyProductIdList by lazy { buildFlaggedIds(ProductEntry::isWeekly) }
    private val monthlyProductIdList by lazy { buildFlaggedIds(ProductEntry::isMonthly) }
    private val quarterlyProductIdList by lazy { buildFlaggedIds(ProductEntry::isQuarterly) }
    private val yearlyProductIdList by lazy { buildFlaggedIds(ProductEntry::isYearly) }
    private val freeTrialProductIdList by lazy { buildFlaggedIds(ProductEntry::isFreeTrial) }
    private val weeklyTrialProductIdList by lazy { buildFlaggedIds(ProductEntry::isWeeklyTrial) }
    private val monthlyTrialProductIdList by lazy { buildFlaggedIds(ProductEntry::isMonthlyTrial) }
    private val quarterlyTrialProductIdList by lazy { buildFlaggedIds(ProductEntry::isQuarterlyTrial) }
    private val yearlyTrialProductIdList by lazy { buildFlaggedIds(ProductEntry::isYearlyTrial) }

    /**
     * Order matters because lookups take the first match. Each period's DEFAULT-tagged
     * unrestricted entry comes before its other entries, and the validCountries-restricted entries
     * sit after every unrestricted entry of the same period and offer type.
     */
    private fun buildProducts(): List<ProductEntry> {
        return listOf(
            ProductEntry(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_5.99", tag = ProductTag.DEFAULT),
            ProductEntry(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs0"),
            ProductEntry(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_a"),
            ProductEntry(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_b"),
            ProductEntry(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_c"),
            ProductEntry(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_d"),
            ProductEntry(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_aa1"),
            ProductEntry(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_ab1"),
            ProductEntry(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_ah1"),
            ProductEntry(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_ai1"),
            ProductEntry(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs.bf.m.5.49", offerType = OfferType.DISCOUNT),
            ProductEntry(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_day3", offerType = OfferType.FREE_TRIAL, tag = ProductTag.DEFAULT),
            ProductEntry(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_0", offerType = OfferType.FREE_TRIAL),
            ProductEntry(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_day3_ah1", offerType = OfferType.FREE_TRIAL),
            ProductEntry(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_day3_ai1", offerType = OfferType.FREE_TRIAL),
            ProductEntry(BillingPeriod.QUARTERLY, "com.galtenor.multiaccounts.subs_q_16.99", tag = ProductTag.DEFAULT),
            ProductEntry(BillingPeriod.QUARTERLY, "com.galtenor.multiaccounts.subs_q_aa1"),
            ProductEntry(BillingPeriod.QUARTERLY, "com.galtenor.multiaccounts.subs_q_ab1"),
            ProductEntry(BillingPeriod.QUARTERLY, "com.galtenor.multiaccounts.subs_q_ah1"),
            ProductEntry(BillingPeriod.QUARTERLY, "com.galtenor.multiaccounts.subs_q_ai1"),
            ProductEntry(BillingPeriod.QUARTERLY, "com.galtenor.multiaccounts.subs.bf.q.11.99", offerType = OfferType.DISCOUNT),
            ProductEntry(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs_y_59.99", tag = ProductTag.DEFAULT),
            ProductEntry(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs_y_a"),
            ProductEntry(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs_y_b"),
            ProductEntry(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs_y_c"),
            ProductEntry(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs_y_d"),
            ProductEntry(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs_y_9.99"),
            ProductEntry(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs1"),
            ProductEntry(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs_y_aa1"),
            ProductEntry(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs_y_ab1"),
            ProductEntry(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs_y_ah1"),
            ProductEntry(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs_y_ai1"),
            ProductEntry(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs.bf.y.29.99", offerType = OfferType.DISCOUNT),
            ProductEntry(BillingPeriod.YEARLY, "id.ma.t3.sx_y_37.99", tag = ProductTag.DEFAULT, validCountries = listOf("T3", "T4")),
            ProductEntry(BillingPeriod.QUARTERLY, "id.ma.t3.sx_q_10.99", tag = ProductTag.DEFAULT, validCountries = listOf("T3", "T4")),
            ProductEntry(BillingPeriod.MONTHLY, "id.ma.t3.sx_m_3.99", tag = ProductTag.DEFAULT, validCountries = listOf("T3", "T4")),
            ProductEntry(BillingPeriod.MONTHLY, "id.ma.t3.sx_m_day3_3.99", offerType = OfferType.FREE_TRIAL, tag = ProductTag.DEFAULT, validCountries = listOf("T3", "T4")),
        )
    }

    fun getWeeklyPrice(): String {
        return weeklyPriceId
    }

    fun getMonthlyPrice(): String {
        return monthlyPriceId
    }

    fun getQuarterlyPrice(): String {
        return quarterlyPriceId
    }

    fun getYearlyPrice(): String {
        return yearlyPriceId
    }

    fun getWeeklyTrialPrice(): String {
        return weeklyTrialPriceId
    }

    fun getMonthlyTrialPrice(): String {
        return monthlyTrialPriceId
    }

    fun getQuarterlyTrialPrice(): String {
        return quarterlyTrialPriceId
    }

    fun getYearlyTrialPrice(): String {
        return yearlyTrialPriceId
    }

    /**
     * Example: for MONTHLY and NORMAL on a device whose tier is "T3", the first pass returns
     * "id.ma.t3.sx_m_3.99" if that entry is enabled. For a tier no entry lists, the fallback
     * returns "com.galtenor.multiaccounts.subs_m_5.99" if enabled, as it is the first monthly
     * normal entry.
     */
    fun findProductId(period: BillingPeriod, type: OfferType): String {
        // The tier is looked up on every call and is not cached here; only the lazy fields above
        // freeze it.
        val countryCode = CountryCodes.getTier(DeviceInfo2.getSimCountry(DataStore.getApplication()))
        // First: match by country code
        val tagMatched = PRODUCTS.firstOrNull { product ->
            countryCode in product.validCountries && product.isEnabled && product.period == period && product.offerType == type
        }
        val matchedId = tagMatched?.productId
        if (matchedId != null) {
            return matchedId
        }
        // Fallback: first enabled product matching period + offer type
        val fallback = PRODUCTS.firstOrNull { product ->
            product.isEnabled && product.period == period && product.offerType == type
        }
        // Callers get the empty string, not null, when no enabled entry matches the period and
        // offer type.
        return fallback?.productId ?: ""
    }

    /**
     * Walks PRODUCTS once and keeps matching ids in list order; an entry listed twice would appear
     * twice.
     */
    private fun buildFlaggedIds(predicate: (ProductEntry) -> Boolean): List<String> {
        val ids = ArrayList<String>()
        for (product in PRODUCTS) {
            if (predicate(product)) {
                ids.add(product.productId)
            }
        }
        return ids
    }

    fun getMonthlyProductIds(): List<String> {
        return monthlyProductIdList
    }

    fun getMonthlyTrialProductIds(): List<String> {
        return monthlyTrialProductIdList
    }

    fun getQuarterlyTrialProductIds(): List<String> {
        return quarterlyTrialProductIdList
    }

    fun getYearlyProductIds(): List<String> {
        return yearlyProductIdList
    }

    fun getFreeTrialProductIds(): List<String> {
        return freeTrialProductIdList
    }

    fun getWeeklyProductIds(): List<String> {
        return weeklyProductIdList
    }

    fun getWeeklyTrialProductIds(): List<String> {
        return weeklyTrialProductIdList
    }

    fun getQuarterlyProductIds(): List<String> {
        return quarterlyProductIdList
    }

    fun getYearlyTrialProductIds(): List<String> {
        return yearlyTrialProductIdList
    }

    // Type codes: 1-3 monthly/quarterly/yearly, 4-7 weekly/monthly/quarterly/yearly trial,
    // 8 weekly, 9 for ids containing "_d_", 0 otherwise.
    fun getProductType(productId: String?): Int {
        // A null id maps to 0, the same code as an unrecognised id.
        if (productId == null) {
            return 0
        }
        // Branches run top to bottom, so trial patterns must come before plain ones: "subs_m_day3"
        // contains both "_m_day" and "_m_" and gets 5 only because the trial check runs first. Ids
        // without these underscore patterns, such as "com.galtenor.multiaccounts.subs.bf.m.5.49",
        // are classified only through the flagged lists. An id containing both "_m_" and "_d_"
        // gets 1, because "_d_" is checked last.
        return when {
            productId.contains("_w_day") || getWeeklyTrialProductIds().contains(productId) -> 4
            productId.contains("_m_day") || getMonthlyTrialProductIds().contains(productId) -> 5
            productId.contains("_q_day") || getQuarterlyTrialProductIds().contains(productId) -> 6
            productId.contains("_y_day") || getYearlyTrialProductIds().contains(productId) -> 7
            productId.contains("_w_") || getWeeklyProductIds().contains(productId) -> 8
            productId.contains("_m_") || getMonthlyProductIds().contains(productId) -> 1
            productId.contains("_q_") || getQuarterlyProductIds().contains(productId) -> 2
            productId.contains("_y_") || getYearlyProductIds().contains(productId) -> 3
            productId.contains("_d_") -> 9
            else -> 0
        }
    }
}
