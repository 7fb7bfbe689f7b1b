/*
 * Sends ad statistic events inside a launched coroutine and routes each bean by whether it carries
 * a toc action.
 */
package ads

import ad.stats.AdStatisticBean
import android.content.Context
import app.analytics.BiReport
import common.CoroutineLauncher
import common.MapConverter
import tracking.AnalyticsClient

/**
 * 广告事件上报门面
 */
object AdReporter {

    @JvmStatic
    fun trackEventById(
        context: Context,
        eventId: Int,
        placeId: Int
    ) {
        // Uses placeId both for the builder and as the show place id.
        trackEvent(context, AdStatisticBean.Builder(placeId)
            .setShowPlaceId(placeId)
            .setTocAction(eventId).build())
    }

    fun trackEvent(
        context: Context,
        adStatisticBean: AdStatisticBean
    ) {
        AppLog.i {
            "trackEvent: adStatisticBean = $adStatisticBean"
        }
        CoroutineLauncher.launch {
            val tocAction = adStatisticBean.tocAction
            // Beans with a toc action go to the analytics client under event id 141000, but only
            // when the load place id is in AdSwitches' boxed set; all others are dropped.
            if (tocAction != null) {
                if (AdSwitches.isInFixedSetBoxed(adStatisticBean.loadPlaceId)) {
                    AnalyticsClient.instance().builder()
                        .setEventId(141000)
                        .setAction(tocAction)
                        .setParams(MapConverter.convert(adStatisticBean.toParams(context)).toString())
                        .report(context)
                }
            } else {
                // Beans without a toc action are reported as da_ad_show, and their params are
                // built inside the lambda.
                BiReport.trackEvent("da_ad_show") {
                    adStatisticBean.toParams(context)
                }
            }
        }
    }
}
