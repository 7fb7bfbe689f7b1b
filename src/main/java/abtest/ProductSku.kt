/*
 * Describes one catalog entry by billing period, full product id, purchase state and default
 * marker, and derives from them the boolean flags that ProductCatalog filters and matches on; each
 * flag is recomputed on every read.
 */
package abtest

data class ProductSku(
    val period: BillingPeriod,
    val productId: String,
    val type: PurchaseState = PurchaseState.NORMAL,
    private val defaultType: DefaultSkuType = DefaultSkuType.OTHER) {

    /**
     * defaultType is private, so callers see only this flag, though it still takes part in the
     * data class equality.
     */
    val isDefault: Boolean get() = defaultType == DefaultSkuType.DEFAULT
    val isFreeTrial: Boolean get() = type == PurchaseState.FREE_TRIAL
    val isNormal: Boolean get() = type == PurchaseState.NORMAL

    /**
     * The combined flags require NORMAL or FREE_TRIAL, so a DISCOUNT entry reports false for all
     * of them.
     */
    val isWeekly: Boolean get() = period == BillingPeriod.WEEKLY
    val isWeeklyFreeTrial: Boolean get() = isFreeTrial && isWeekly
    val isWeeklyNormal: Boolean get() = isNormal && isWeekly

    val isMonthly: Boolean get() = period == BillingPeriod.MONTHLY
    val isMonthlyFreeTrial: Boolean get() = isFreeTrial && isMonthly
    val isMonthlyNormal: Boolean get() = isNormal && isMonthly

    val isQuarterly: Boolean get() = period == BillingPeriod.QUARTERLY
    val isQuarterlyFreeTrial: Boolean get() = isFreeTrial && isQuarterly
    val isQuarterlyNormal: Boolean get() = isNormal && isQuarterly

    val isYearly: Boolean get() = period == BillingPeriod.YEARLY
    val isYearlyFreeTrial: Boolean get() = isFreeTrial && isYearly
    val isYearlyNormal: Boolean get() = isNormal && isYearly

}
