package app.billing

/**
 * One subscription product of the catalog or of the server's product config: its period, id and
 * offer type. An entry whose period or offer type is ERROR is not enabled.
 */
data class ProductEntry(
    val period: BillingPeriod,
    val productId: String,
    val offerType: OfferType = OfferType.NORMAL,
    val tag: ProductTag = ProductTag.OTHER,
    val validCountries: List<String> = emptyList(),
) {
    val isEnabled: Boolean get() = period != BillingPeriod.ERROR && offerType != OfferType.ERROR
    val isDefault: Boolean get() = tag == ProductTag.DEFAULT
    val isNormal: Boolean get() = offerType == OfferType.NORMAL
    val isFreeTrial: Boolean get() = offerType == OfferType.FREE_TRIAL

    val isWeekly: Boolean get() = isNormal && period == BillingPeriod.WEEKLY
    val isMonthly: Boolean get() = isNormal && period == BillingPeriod.MONTHLY
    val isQuarterly: Boolean get() = isNormal && period == BillingPeriod.QUARTERLY
    val isYearly: Boolean get() = isNormal && period == BillingPeriod.YEARLY

    val isWeeklyTrial: Boolean get() = isFreeTrial && period == BillingPeriod.WEEKLY
    val isMonthlyTrial: Boolean get() = isFreeTrial && period == BillingPeriod.MONTHLY
    val isQuarterlyTrial: Boolean get() = isFreeTrial && period == BillingPeriod.QUARTERLY
    val isYearlyTrial: Boolean get() = isFreeTrial && period == BillingPeriod.YEARLY
}
