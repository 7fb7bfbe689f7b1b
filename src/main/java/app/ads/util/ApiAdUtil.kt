/*
 * Opens ad click targets and sends ad tracking URLs for two ad shapes: API ads and VAST ads. The
 * public entry points pick a URL or a URL list from the ad object. Lists first get their auction
 * price macro filled in. Each URL then goes to reportUrl, which sends it in the background only
 * when the network is available. Click handling goes through openUrl, which reports whether an
 * activity really started, so a caller can fall back to another URL.
 */
package app.ads.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import app.ads.model.VastAd
import app.ads.model.VastEvent
import app.net.api.ApiClient
import app.util.text.orEmptyList
import com.galtenor.kxqp.ads.bean.ApiBean
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.NetworkHelper

object ApiAdUtil {

    /**
     * Returns true only when the URL is non-empty, some activity can resolve it and startActivity
     * does not throw. Any failure is printed and turned into false, so the caller can try the next
     * URL.
     */
    private fun openUrl(context: Context, url: String?): Boolean {
        if (!TextUtils.isEmpty(url)) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            // NEW_TASK lets the activity start even when the given context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (CommonUtil.isIntentResolvable(context, intent)) {
                try {
                    context.startActivity(intent)
                    return true
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
        return false
    }

    /**
     * Sending is fire-and-forget. A null URL or no network drops the event without notice. Thrown
     * and reported errors are only printed, so a lost tracking hit is never retried.
     */
    private fun reportUrl(url: String?) {
        if (NetworkHelper.isNetworkAvailable() && url != null) {
            app.util.text.launchInScope {
                try {
                    val service = ApiClient.getUaService()
                    service.reportEvent(url).subscribe({}, { it.printStackTrace() })
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun reportUrls(urlList: List<String>?) {
        if (NetworkHelper.isNetworkAvailable() && urlList != null) {
            // Each URL is sent on its own, so one failing request does not stop the rest. An empty
            // list sends nothing.
            urlList.forEach { reportUrl(it) }
        }
    }

    // Substitutes the auction price macro in each tracking URL
    private fun replacePrice(list: List<String>, price: Double): List<String> {
        // Example: "p=${AUCTION_PRICE}" with price 1.5 becomes "p=1.5". A whole price prints as
        // "2.0" because Double.toString is used.
        return list.map { it.replace("\${AUCTION_PRICE}", price.toString()) }
    }

    fun openApiClick(context: Context, apiBean: ApiBean) {
        // Deep-link tracking fires only when the deep link actually opened. Otherwise the landing
        // URL is tried, and its result is neither checked nor reported.
        if (openUrl(context, apiBean.deepLink)) {
            reportUrls(apiBean.deepLinkTracking)
        } else {
            openUrl(context, apiBean.landingUrl)
        }
    }

    fun openVastClick(context: Context, vastAd: VastAd) {
        openUrl(context, vastAd.linear.clickThrough)
    }

    fun reportApiBannerUrls(apiBean: ApiBean) {
        reportUrls(replacePrice(apiBean.impressTracking.orEmptyList(), apiBean.price))
    }

    fun reportApiVideoUrls(apiBean: ApiBean) {
        reportUrls(replacePrice(apiBean.clickTracking.orEmptyList(), apiBean.price))
    }

    fun reportVastClickTracking(vastAd: VastAd) {
        reportUrls(replacePrice(vastAd.linear.clickTracking.orEmptyList(), vastAd.price))
    }

    fun reportVastComplete(vastAd: VastAd) {
        reportUrl(vastAd.trackingEvents.get(VastEvent.COMPLETE))
    }

    fun reportVastFirstQuartile(vastAd: VastAd) {
        reportUrl(vastAd.trackingEvents.get(VastEvent.FIRST_QUARTILE))
    }

    fun reportVastMidpoint(vastAd: VastAd) {
        reportUrl(vastAd.trackingEvents.get(VastEvent.MIDPOINT))
    }

    fun reportApiErrorUrls(apiBean: ApiBean) {
        reportUrls(replacePrice(apiBean.billTracking.orEmptyList(), apiBean.price))
    }

    fun reportVastImpressions(vastAd: VastAd) {
        reportUrls(replacePrice(vastAd.impressions.orEmptyList(), vastAd.price))
    }

    fun reportVastStart(vastAd: VastAd) {
        reportUrl(vastAd.trackingEvents.get(VastEvent.START))
    }

    fun reportVastThirdQuartile(vastAd: VastAd) {
        reportUrl(vastAd.trackingEvents.get(VastEvent.THIRD_QUARTILE))
    }
}
