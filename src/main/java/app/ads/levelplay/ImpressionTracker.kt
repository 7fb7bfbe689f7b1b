/*
 * Reports one shown ad impression to three places in turn: an analytics event, an ad revenue call,
 * and a JSON record for the Galdelia manager. The first two get the revenue passed in, after it
 * goes through MoneyUtil.fromMicros. The JSON copies the raw fields of adInfo, including its own
 * revenue field. The interstitial adapter calls this when an ad is displayed, passing the amount
 * it got from MoneyUtil.toMicros.
 */
package app.ads.levelplay

import ad.cache.MoneyUtil
import android.content.Context
import attribution.galdelia.GaldeliaManager
import com.galtenor.kxqp.util.AnalyticsTracker
import com.galtenor.kxqp.util.SingularTracker
import com.unity3d.mediation.LevelPlayAdInfo
import org.json.JSONObject

object ImpressionTracker {

    fun trackImpression(context: Context, adInfo: LevelPlayAdInfo, microsRevenue: Double) {
        // The platform and currency are fixed strings rather than values read from adInfo, so
        // every event is tagged IronSource and USD.
        AnalyticsTracker.trackEvent(
            context,
            "ad_impression",
            mapOf(
                "ad_platform" to "IronSource",
                "ad_source" to adInfo.adNetwork,
                "ad_format" to adInfo.adFormat,
                "ad_unit_name" to adInfo.instanceName,
                "value" to MoneyUtil.fromMicros(microsRevenue),
                "currency" to "USD"
            )
        )
        SingularTracker.trackAdRevenue(
            "IronSource",
            "USD",
            MoneyUtil.fromMicros(microsRevenue)
        )
        // Only the Galdelia report is wrapped, so a JSON or Galdelia failure is caught and not
        // rethrown, while exceptions from the two trackers above reach the caller.
        runCatching {
            // Each put copies one adInfo field under its own key, and the keys do not match the
            // names used in the analytics map above.
            val json = JSONObject()
            json.put("auction_id", adInfo.auctionId)
            json.put("ad_unit", adInfo.adUnitId)
            json.put("ab", adInfo.ab)
            json.put("segment_name", adInfo.segmentName)
            json.put("placement", adInfo.placementName)
            json.put("ad_network", adInfo.adNetwork)
            json.put("instance_name", adInfo.instanceName)
            json.put("instance_id", adInfo.instanceId)
            json.put("revenue", adInfo.revenue)
            json.put("precision", adInfo.precision)
            json.put("encrypted_cpm", adInfo.encryptedCPM)
            json.put("country", adInfo.country)
            GaldeliaManager.trackAdImpressionIronSource(json)
        }.onFailure {
            "eventAdImpressionIronSource failed: $it"
        }
    }
}
