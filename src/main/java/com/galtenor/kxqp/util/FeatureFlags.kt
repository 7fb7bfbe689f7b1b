package com.galtenor.kxqp.util

/**
 * The ad price test modes, read from the A/B groups: group fr1 bids with tiered placeholder
 * prices, fr2 is its alternative, and any fr group hides the TopOn price from the cached configs.
 */
object FeatureFlags {
    fun isPriceMode(): Boolean = AbTestHelper.isFr1()

    fun isPriceAltMode(): Boolean = AbTestHelper.isFr2()

    fun isPriceHidden(): Boolean = AbTestHelper.isAnyFr()
}
