package abtest

/**
 * The price a cached AdMob ad is compared at: the final price, and the two prices it is weighed
 * from (the configured or server price and the newest price shown locally).
 */
data class PriceInfo(
    val price: Double,
    val price80: Double?,
    val price20: Double?,
)
