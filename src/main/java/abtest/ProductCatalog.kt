/*
 * Holds a fixed list of subscription SKUs and answers two queries over it: the default product id
 * for a billing period and purchase state, and a numeric type code for any id. Every id and list
 * here is a lazy value derived from allSkus, so nothing is built until first read and each result
 * is computed once. productTypeCode mixes substring markers in the id with exact matches against
 * the per-period lists, so ids without a marker can still get a code.
 */
package abtest

object ProductCatalog {

    /**
     * Source for every other property; the lazy delegate uses Kotlin's default synchronized mode,
     * so concurrent first reads build the list once.
     */
    private val allSkus: List<ProductSku> by lazy {
        buildAllSkus()
    }

    /**
     * Each id is the first DEFAULT-flagged entry for its period and state: monthlyNormalId
     * resolves to the subs_m_5.99 id, while weeklyNormalId is an empty string because the list has
     * no WEEKLY entry.
     */
    val weeklyNormalId by lazy {
        findProductId(BillingPeriod.WEEKLY, PurchaseState.NORMAL)
    }
    val monthlyNormalId by lazy {
        findProductId(BillingPeriod.MONTHLY, PurchaseState.NORMAL)
    }
    val quarterlyNormalId by lazy {
        findProductId(BillingPeriod.QUARTERLY, PurchaseState.NORMAL)
    }
    val yearlyNormalId by lazy {
        findProductId(BillingPeriod.YEARLY, PurchaseState.NORMAL)
    }

    /**
     * Only the monthly trial has a DEFAULT entry, the subs_m_day3 id; the weekly, quarterly and
     * yearly trial ids resolve to an empty string.
     */
    val weeklyTrialId by lazy {
        findProductId(BillingPeriod.WEEKLY, PurchaseState.FREE_TRIAL)
    }
    val monthlyTrialId by lazy {
        findProductId(BillingPeriod.MONTHLY, PurchaseState.FREE_TRIAL)
    }
    val quarterlyTrialId by lazy {
        findProductId(BillingPeriod.QUARTERLY, PurchaseState.FREE_TRIAL)
    }
    val yearlyTrialId by lazy {
        findProductId(BillingPeriod.YEARLY, PurchaseState.FREE_TRIAL)
    }

    private val normalSkus by lazy { buildNormalSkus() }

    /**
     * Exact-id lists used by productTypeCode; weeklyNormalSkus is empty because the catalog has no
     * WEEKLY entries.
     */
    val weeklyNormalSkus by lazy { buildWeeklyNormalSkus() }
    val monthlyNormalSkus by lazy { buildMonthlyNormalSkus() }
    val quarterlyNormalSkus by lazy { buildQuarterlyNormalSkus() }
    val yearlyNormalSkus by lazy { buildYearlyNormalSkus() }

    val freeTrialSkus by lazy { buildFreeTrialSkus() }

    /**
     * The weekly, quarterly and yearly trial lists are all empty, so codes 4, 6 and 7 come only
     * from the _w_day, _q_day and _y_day markers.
     */
    val weeklyTrialSkus by lazy { buildWeeklyTrialSkus() }
    val monthlyTrialSkus by lazy { buildMonthlyTrialSkus() }
    val quarterlyTrialSkus by lazy { buildQuarterlyTrialSkus() }
    val yearlyTrialSkus by lazy { buildYearlyTrialSkus() }

    /**
     * Scans allSkus in list order, so if two entries shared a period, state and DEFAULT flag the
     * earlier one would win; no match yields an empty string, never null.
     */
    fun findProductId(period: BillingPeriod, type: PurchaseState): String {
        val sku = allSkus.firstOrNull { it.isDefault && it.period == period && it.type == type }
        return sku?.productId ?: ""
    }

    /**
     * 根据商品id获得商品类型值
     */
    fun productTypeCode(productId: String?): Int {
        // Codes: 1-3 monthly/quarterly/yearly, 4-7 weekly/monthly/quarterly/yearly trial, 8 weekly,
        // 9 for ids containing "_d_", 0 otherwise (null and DISCOUNT ids such as "subs.bf.m.5.49").
        if (productId == null) return 0
        // Each "_x_day" test must come before the plain "_x_" test, because "subs_m_day3" also
        // contains "_m_". Normal ids without a period marker, such as "subs0", are matched through
        // the lists.
        return when {
            productId.contains("_w_day") || weeklyTrialSkus.contains(productId) -> 4
            // List lookups compare whole strings, so the id must include its full prefix; the full
            // subs_m_0 id has no _m_day marker but is in monthlyTrialSkus, so it returns 5 here
            // instead of 1 at the plain _m_ test.
            productId.contains("_m_day") || monthlyTrialSkus.contains(productId) -> 5
            productId.contains("_q_day") || quarterlyTrialSkus.contains(productId) -> 6
            productId.contains("_y_day") || yearlyTrialSkus.contains(productId) -> 7
            productId.contains("_w_") || weeklyNormalSkus.contains(productId) -> 8
            productId.contains("_m_") || monthlyNormalSkus.contains(productId) -> 1
            productId.contains("_q_") || quarterlyNormalSkus.contains(productId) -> 2
            // The full prefixed subs1 id has no marker and returns 3 through yearlyNormalSkus,
            // while a bare "subs1" misses every list and falls through to 0.
            productId.contains("_y_") || yearlyNormalSkus.contains(productId) -> 3
            // Reached only when no period marker or list matched, so an id such as a_m_d_b gets 1,
            // not 9.
            productId.contains("_d_") -> 9
            else -> 0
        }
    }

    /**
     * Order matters to findProductId; each period and state pair has at most one DEFAULT entry
     * here. The third positional argument is the PurchaseState and the fourth the DefaultSkuType,
     * so entries that stay NORMAL pass defaultType by name.
     */
    private fun buildAllSkus(): List<ProductSku> {
        return listOf(
            ProductSku(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_5.99", defaultType = DefaultSkuType.DEFAULT),
            ProductSku(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs0"),
            ProductSku(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_a"),
            ProductSku(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_b"),
            ProductSku(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_c"),
            ProductSku(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_d"),
            ProductSku(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_aa1"),
            ProductSku(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_ab1"),
            ProductSku(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_ah1"),
            ProductSku(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_ai1"),
            ProductSku(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs.bf.m.5.49", PurchaseState.DISCOUNT),

            ProductSku(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_day3", PurchaseState.FREE_TRIAL, DefaultSkuType.DEFAULT),
            ProductSku(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_0", PurchaseState.FREE_TRIAL),
            ProductSku(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_day3_ah1", PurchaseState.FREE_TRIAL),
            ProductSku(BillingPeriod.MONTHLY, "com.galtenor.multiaccounts.subs_m_day3_ai1", PurchaseState.FREE_TRIAL),

            ProductSku(BillingPeriod.QUARTERLY, "com.galtenor.multiaccounts.subs_q_16.99", defaultType = DefaultSkuType.DEFAULT),
            ProductSku(BillingPeriod.QUARTERLY, "com.galtenor.multiaccounts.subs_q_aa1"),
            ProductSku(BillingPeriod.QUARTERLY, "com.galtenor.multiaccounts.subs_q_ab1"),
            ProductSku(BillingPeriod.QUARTERLY, "com.galtenor.multiaccounts.subs_q_ah1"),
            ProductSku(BillingPeriod.QUARTERLY, "com.galtenor.multiaccounts.subs_q_ai1"),
            ProductSku(BillingPeriod.QUARTERLY, "com.galtenor.multiaccounts.subs.bf.q.11.99", PurchaseState.DISCOUNT),

            ProductSku(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs_y_59.99", defaultType = DefaultSkuType.DEFAULT),
            ProductSku(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs_y_a"),
            ProductSku(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs_y_b"),
            ProductSku(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs_y_c"),
            ProductSku(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs_y_d"),
            ProductSku(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs_y_9.99"),
            ProductSku(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs1"),
            ProductSku(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs_y_aa1"),
            ProductSku(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs_y_ab1"),
            ProductSku(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs_y_ah1"),
            ProductSku(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs_y_ai1"),
            ProductSku(BillingPeriod.YEARLY, "com.galtenor.multiaccounts.subs.bf.y.29.99", PurchaseState.DISCOUNT)
        )
    }

    /**
     * Each builder filters allSkus by one ProductSku flag, keeping list order and only the ids;
     * DISCOUNT entries land in none of these lists because they are neither NORMAL nor FREE_TRIAL.
     */
    private fun buildNormalSkus(): List<String> {
        return allSkus.filter { it.isNormal }.map { it.productId }
    }

    private fun buildWeeklyNormalSkus(): List<String> {
        return allSkus.filter { it.isWeeklyNormal }.map { it.productId }
    }

    private fun buildMonthlyNormalSkus(): List<String> {
        return allSkus.filter { it.isMonthlyNormal }.map { it.productId }
    }

    private fun buildQuarterlyNormalSkus(): List<String> {
        return allSkus.filter { it.isQuarterlyNormal }.map { it.productId }
    }

    private fun buildYearlyNormalSkus(): List<String> {
        return allSkus.filter { it.isYearlyNormal }.map { it.productId }
    }

    /**
     * Spans every period; with this list it holds only the four monthly trial ids.
     */
    private fun buildFreeTrialSkus(): List<String> {
        return allSkus.filter { it.isFreeTrial }.map { it.productId }
    }

    private fun buildWeeklyTrialSkus(): List<String> {
        return allSkus.filter { it.isWeeklyFreeTrial }.map { it.productId }
    }

    private fun buildMonthlyTrialSkus(): List<String> {
        return allSkus.filter { it.isMonthlyFreeTrial }.map { it.productId }
    }

    private fun buildQuarterlyTrialSkus(): List<String> {
        return allSkus.filter { it.isQuarterlyFreeTrial }.map { it.productId }
    }

    private fun buildYearlyTrialSkus(): List<String> {
        return allSkus.filter { it.isYearlyFreeTrial }.map { it.productId }
    }
}
