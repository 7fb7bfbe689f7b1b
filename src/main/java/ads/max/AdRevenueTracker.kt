/*
 * Reports the revenue of one AppLovin MAX ad impression to three places: an "ad_impression" event
 * with the network, format and unit, the revenue recorder, and Galdelia attribution.
 */
package ads.max

import android.content.Context
import com.applovin.mediation.MaxAd
import ads.NumberRounder
import attribution.GaldeliaManager
import com.galtenor.app.util.AdRevenueReporter
import com.galtenor.app.util.EventReporter

internal object AdRevenueTracker {

    fun trackImpression(context: Context, maxAd: MaxAd, revenue: Double) {
        // The revenue goes through NumberRounder.scaleDownBy100000 here and again in the recorder
        // call, so both reports carry the same value, tagged as USD.
        EventReporter.report(
            context, "ad_impression", listOf(
                "ad_platform" to "AppLovin",
                "ad_source" to maxAd.networkName,
                "ad_format" to maxAd.format.label,
                "ad_unit_name" to maxAd.adUnitId,
                "value" to NumberRounder.scaleDownBy100000(revenue),
                "currency" to "USD"
            )
        )
        AdRevenueReporter.record("AppLovin", "USD", NumberRounder.scaleDownBy100000(revenue))
        // A Galdelia failure is only logged, so the two reports above still stand.
        kotlin.runCatching {
            GaldeliaManager.trackAdImpressionAppLovin(maxAd)
        }.onFailure { e ->
            "eventAdImpression maxAd failed: $e".log("Ad")
        }
    }
}
