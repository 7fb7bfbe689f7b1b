/*
 * Sends ad analytics events. reportAdShow and reportAdClick build the same parameter map from the
 * AdConfig and ApiBean and send it through AnalyticsClient, differing only in the event type.
 * trackAdImpression reports one impression to three destinations in order: EventReporter,
 * AdRevenueTracker, and GaldeliaManager attribution. Every amount it reports is first passed
 * through NumberRounder.scaleDownBy100000.
 */
package ads2

import ad.stats.AdConfig
import android.content.Context
import ads.NumberRounder
import attribution.GaldeliaManager
import com.galtenor.app.util.AdRevenueTracker
import com.galtenor.app.util.EventParamBuilder
import com.galtenor.app.util.EventReporter
import com.galtenor.kxqp.ads.bean.ApiBean
import com.galtenor.kxqp.ads.parallel.AdSocketClientProxy
import org.json.JSONObject
import analytics.AnalyticsClient

object AdEventReporter {

    /**
     * 上报广告展示
     */
    fun reportAdShow(context: Context, adConfig: AdConfig, apiBean: ApiBean) {
        // The position is turned into a name by AdSocketClientProxy before it is sent.
        val map = EventParamBuilder.getInstance()
            .put("ad_position", AdSocketClientProxy.getPositionName(adConfig.position))
            .put("img_url", apiBean.imageUrl)
            .add("plat_id", adConfig.platformId)
            .put("ad_id", adConfig.adId)
            .put("title", apiBean.title)
            .build()
        // 3600 * 40 evaluates to 144000, in whatever unit setTimeout uses; type 2 marks a show
        // event, while reportAdClick sends type 1.
        AnalyticsClient.getInstance().newEvent()
            .setTimeout(3600 * 40)
            .setType(2)
            .setParams(map).send(context)
    }

    /**
     * 上报广告点击
     */
    fun reportAdClick(context: Context, adConfig: AdConfig, apiBean: ApiBean) {
        val map = EventParamBuilder.getInstance()
            .put("ad_position", AdSocketClientProxy.getPositionName(adConfig.position))
            .put("img_url", apiBean.imageUrl)
            .add("plat_id", adConfig.platformId)
            .put("ad_id", adConfig.adId)
            .put("title", apiBean.title)
            .build()
        AnalyticsClient.getInstance().newEvent()
            .setTimeout(3600 * 40)
            .setType(1)
            .setParams(map).send(context)
    }

    /**
     * 展示统计上报
     */
    fun trackAdImpression(
        context: Context,
        adConfig: AdConfig,
        position: String,
        price: Double
    ) {
        // The platform is fixed to "Api" and the currency to "USD" here and in the two reports
        // below, and the ad format is taken from the position argument.
        EventReporter.report(
            context, "ad_impression", mapOf(
                "ad_platform" to "Api",
                "ad_source" to adConfig.platformId.toString(),
                "ad_format" to position,
                "ad_unit_name" to adConfig.adId,
                "value" to NumberRounder.scaleDownBy100000(adConfig.revenue),
                "currency" to "USD",
            )
        )
        AdRevenueTracker.track("Api", "USD", NumberRounder.scaleDownBy100000(price))
        // Failures of the attribution report are ignored
        runCatching {
            // If JSONObject.put throws, for example on a NaN or infinite revenue, or if the
            // attribution call throws, this block stops. The EventReporter and AdRevenueTracker
            // reports above have already been sent and are not affected.
            val impressionData = JSONObject().apply {
                put("ad_unit", adConfig.adId)
                put("placement", position)
                put("ad_network", adConfig.platformId.toString())
                put("instance_name", "api")
                put(
                    "revenue",
                    NumberRounder.scaleDownBy100000(price)
                )
                put("currency", "USD")
            }
            GaldeliaManager.trackAdImpression("Api", impressionData)
        }
    }

}
