/*
 * Sends click, show and paid-impression events for API-served ads to several analytics sinks.
 * Click and show each build one StatisticsBuilder record with the same JSON payload (scene
 * position, image URL, platform type, ad unit and title). The two records differ only in the
 * primary key value: 2 for a click and 1 for a show. Impression revenue goes to three trackers in
 * turn: AnalyticsTracker, then SingularTracker, then GaldeliaManager. The object holds no state,
 * so its methods may be called in any order.
 */
package ads.nativeicon

import android.content.Context
import app.ads.model.PreloadedAd
import com.galtenor.kxqp.ads.bean.ApiBean
import com.galtenor.kxqp.ads.parallel.AdSocketClientProxy
import com.galtenor.kxqp.util.AnalyticsTracker
import com.galtenor.kxqp.util.JsonBuilder
import com.galtenor.kxqp.util.SingularTracker
import ad.cache.MoneyUtil
import attribution.galdelia.GaldeliaManager
import org.json.JSONObject
import com.galtenor.kxqp.sdk.StatisticsBuilder

/**
 * 广告事件上报器：点击、展示，以及展示收益（AnalyticsTracker / SingularTracker / GaldeliaManager）
 */
object AdEventReporter {

    /**
     * The ad_position field takes the second element of the pair that scenePositionOf returns for
     * the ad's show place id. plat_id goes through put rather than putString, so adType is passed
     * without string conversion.
     */
    fun reportAdClick(context: Context, adConfig: PreloadedAd, apiBean: ApiBean) {
        StatisticsBuilder.getInstance().builder()
            .setId(144000).setPriKey1(2)
            .setStringKey1(
                JsonBuilder.createInitialized()
                    .putString("ad_position", AdSocketClientProxy.scenePositionOf(adConfig.showPlaceId).second)
                    .putString("img_url", apiBean.image)
                    .put("plat_id", adConfig.adType)
                    .putString("ad_id", adConfig.adUnitId)
                    .putString("title", apiBean.title)
                    .toJsonString()
            )
            .build(context)
    }

    /**
     * Builds the same payload as reportAdClick; only the primary key value 1 marks the record as a
     * show.
     */
    fun reportAdShow(context: Context, adConfig: PreloadedAd, apiBean: ApiBean) {
        StatisticsBuilder.getInstance().builder()
            .setId(144000).setPriKey1(1)
            .setStringKey1(
                JsonBuilder.createInitialized()
                    .putString("ad_position", AdSocketClientProxy.scenePositionOf(adConfig.showPlaceId).second)
                    .putString("img_url", apiBean.image)
                    .put("plat_id", adConfig.adType)
                    .putString("ad_id", adConfig.adUnitId)
                    .putString("title", apiBean.title)
                    .toJsonString()
            )
            .build(context)
    }

    /**
     * position fills both ad_format and placement. The AnalyticsTracker value reads
     * adConfig.configPrice, while Singular and Galdelia use revenue; they agree only when the caller
     * passes configPrice, as render does.
     */
    fun reportAdImpression(context: Context, adConfig: PreloadedAd, position: String,  revenue: Double) {
        // Not guarded: an exception here propagates and skips the Singular and Galdelia reports.
        AnalyticsTracker.trackEvent(
            context,
            "ad_impression",
            mapOf(
                "ad_platform" to "Api",
                "ad_source" to adConfig.adType.toString(),
                "ad_format" to position,
                "ad_unit_name" to adConfig.adUnitId,
                "value" to MoneyUtil.fromMicros(adConfig.configPrice),
                "currency" to "USD"
            )
        )

       // Also unguarded: an exception here skips the Galdelia report below.
       SingularTracker.trackAdRevenue(
            "Api",
            "USD",
            MoneyUtil.fromMicros(revenue)
        )

        // Wrapped in runCatching, so any exception from building the JSON or from GaldeliaManager
        // is dropped and the method still returns normally.
        runCatching {
            val params = JSONObject()
            params.put("ad_unit", adConfig.adUnitId)
            params.put("placement", position)
            params.put("ad_network", adConfig.adType.toString())
            params.put("instance_name", "api")
            params.put("revenue", MoneyUtil.fromMicros(revenue))
            params.put("currency", "USD")
            GaldeliaManager.trackAdImpression("Api", params)
        }
    }


}
