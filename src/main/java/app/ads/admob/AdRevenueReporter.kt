package app.ads.admob

import ad.cache.MoneyUtil
import attribution.galdelia.GaldeliaManager
import com.galtenor.kxqp.util.SingularTracker

/**
 * Singular + Galdelia 收益上报。
 */
internal object AdRevenueReporter {
    /**
     * Forwards one paid event to Singular, tagged AdMob in USD, and to Galdelia.
     */
    fun reportAdRevenue(
        revenueUsd: Double,
        adValue: Any,
        ad: Any,
    ) {
        SingularTracker.trackAdRevenue("AdMob", "USD", MoneyUtil.fromMicros(revenueUsd))
        GaldeliaManager.trackAdImpressionAdMob(adValue, ad)
    }
}
