/*
 * Sends ad statistics without blocking the caller, from a coroutine started by launchInScope. A
 * bean with an action goes to the statistics SDK under a fixed event id, and only for load place
 * ids that AdSwitches accepts. A bean with no action becomes a "da_ad_show" event.
 */
package ad.cache

import ads.AdSwitches
import android.content.Context
import app.ads.model.AdStatisticBean
import app.bi.EventTracker
import app.util.text.launchInScope
import app.util.text.toJsonObject
import com.galtenor.kxqp.sdk.StatisticsBuilder

object AdStatisticTracker {

    @JvmStatic
    fun trackEvent(context: Context, eventId: Int, placeId: Int) {
        // The eventId becomes the action, so this always takes the action branch of track.
        track(context, AdStatisticBean.Builder(placeId).setPlaceId(placeId).setTocAction(eventId).build())
    }

    fun track(context: Context, adStatisticBean: AdStatisticBean) {
        fun buildParams(
            stat: AdStatisticBean,
            context: Context
        ): MutableMap<String, Any?> {
            return stat.toMap(context).toMutableMap()
        }

        launchInScope {
            // The if has no else, so this lambda returns Unit rather than null. The fallback runs
            // only when tocAction is null, not when the place-id check fails.
            adStatisticBean.tocAction?.let { tocAction ->
                if (AdSwitches.isInFixedSetBoxed(adStatisticBean.loadPlaceId)) {
                    StatisticsBuilder.getInstance().builder()
                        .setId(141000)
                        .setPriKey1(tocAction)
                        .setStringKey1(buildParams(adStatisticBean, context).toJsonObject().toString())
                        .build(context)
                }
            } ?: run { EventTracker.track("da_ad_show") { buildParams(adStatisticBean, context) } }
        }
    }

}
