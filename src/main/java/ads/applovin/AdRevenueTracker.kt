package ads.applovin

import android.content.Context
import ad.cache.MoneyUtil
import attribution.galdelia.GaldeliaManager
import com.applovin.mediation.MaxAd
import com.galtenor.kxqp.util.AnalyticsTracker
import com.galtenor.kxqp.util.SingularTracker
import org.json.JSONObject

/**
 * Reports an AppLovin impression's revenue (in micros) to the app's statistics, Singular and
 * Galdelia, as the other networks' adapters do.
 */
class AdRevenueTracker private constructor() {

    fun trackImpression(context: Context, ad: MaxAd, microsRevenue: Double) {
        AnalyticsTracker.trackEvent(
            context,
            "ad_impression",
            mapOf(
                "ad_platform" to "AppLovin",
                "ad_source" to ad.networkName,
                "ad_format" to ad.placement.orEmpty(),
                "ad_unit_name" to ad.adUnitId,
                "value" to MoneyUtil.fromMicros(microsRevenue),
                "currency" to "USD"
            )
        )
        SingularTracker.trackAdRevenue("AppLovin", "USD", MoneyUtil.fromMicros(microsRevenue))
        // A Galdelia failure is only logged, so the two reports above still stand.
        runCatching {
            val json = JSONObject()
            json.put("ad_unit", ad.adUnitId)
            json.put("placement", ad.placement)
            json.put("ad_network", ad.networkName)
            json.put("revenue", ad.revenue)
            json.put("precision", ad.revenuePrecision)
            json.put("currency", "USD")
            GaldeliaManager.trackAdImpression("AppLovin", json)
        }.onFailure { logger.d { "trackAdImpression failed: $it" } }
    }

    companion object {
        val instance: AdRevenueTracker by lazy { AdRevenueTracker() }
    }
}
