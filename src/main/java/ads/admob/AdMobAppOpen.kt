/*
 * Loads and shows an AdMob app open ad through the AdLoader3 contract. load hands its arguments to
 * the superclass, starts the SDK request inside runOnIO, reports the result to the AdLoadCallback
 * and keeps a loaded ad in appOpenAd. show must follow a successful load: it attaches paid-event
 * and full-screen callbacks that relay SDK events to the AdShowListener, then displays the ad, or
 * reports an ad-not-loaded error when nothing is stored.
 */
package ads.admob

import ad.stats.AdConfig
import ad.stats.AdError2
import ad.stats.AdInfo
import ad.stats.AdPaidInfo
import ad.stats.AdShowInfo
import android.app.Activity
import android.content.Context
import com.galtenor.app.util.AppLogger
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd
import loader.AdLoader3
import listener.AdLoadCallback
import listener.AdShowListener
import coroutine.runOnIO
import ads.NumberRounder

/**
 * The manager for load and show admob app open.
 */
class AdMobAppOpen : AdLoader3() {
    /**
     * Set only by a successful load; show treats null as not loaded.
     */
    private var appOpenAd: AppOpenAd? = null

    /**
     * Does its work only when AppLogger.isDebug() is true; a null responseInfo leaves nothing to
     * iterate.
     */
    private fun logLoadError(loadAdError: LoadAdError) {
        if (AppLogger.isDebug()) {
            val adapterResponses = loadAdError.responseInfo?.adapterResponses
            config().index
            "showResponses: adapterResponses = $adapterResponses"
            adapterResponses?.forEach {
                config().index
                "showResponses: adapterResponse = ${it.adapterClassName} error = ${it.adError}"
            }
        }
    }

    /**
     * Called after onLoaded has been delivered, so debug work never delays the success callback.
     */
    private fun logLoadSuccess(appOpenAd: AppOpenAd) {
        if (AppLogger.isDebug()) {
            appOpenAd.responseInfo.adapterResponses.forEach {
                config().index
                "onAdLoaded: adapterResponse = ${it.adapterClassName} error = ${it.adError}"
            }
        }
    }

    override fun load(context: Context, config: AdConfig, loadCallback: AdLoadCallback) {
        // The superclass gets the arguments first; the calls below read the ad unit through
        // config() rather than the parameter.
        super.load(context, config, loadCallback)
        config().index
        "load: adUnitId = ${config().adUnitId}"
        // The request starts inside runOnIO, so load returns before any result and the callbacks
        // below fire later.
        runOnIO {
            AppOpenAd.load(
                context,
                config().adUnitId,
                AdRequest.Builder().build(),
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        config().index
                        "onAdFailedToLoad loadAdError = $loadAdError"
                        // The SDK code and message are copied into AdError2; a failed load leaves
                        // appOpenAd unchanged.
                        loadCallback.onLoadFailed(
                            AdError2(loadAdError.code, loadAdError.message)
                        )
                        logLoadError(loadAdError)
                    }

                    override fun onAdLoaded(appOpenAd: AppOpenAd) {
                        config().index
                        // Stored before onLoaded so a show triggered from that callback finds the
                        // ad.
                        this@AdMobAppOpen.appOpenAd = appOpenAd
                        loadCallback.onLoaded(
                            AdInfo(
                                this@AdMobAppOpen,
                                appOpenAd.getAppOpenSource()
                            )
                        )
                        logLoadSuccess(appOpenAd)
                    }
                })
        }
    }

    override fun show(activity: Activity, showCallback: AdShowListener) {
        config().index
        // The elvis branch runs only when appOpenAd is null, because the run block ends with a
        // call that returns Unit.
        appOpenAd?.run {
            // The micros value is converted once, and the same result goes to the listener and to
            // PaidEventReporter along with the raw AdValue and the ad.
            onPaidEventListener = OnPaidEventListener { adValue ->
                val value = NumberRounder.fromMicros(adValue.valueMicros)
                showCallback.onPaid(AdPaidInfo(value))
                PaidEventReporter.report(value, adValue, this@run)
            }
            // Assigned before show(activity) so no event from the display is missed.
            fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    config().index
                    showCallback.onAdClick()
                }

                override fun onAdDismissedFullScreenContent() {
                    config().index
                    showCallback.onAdDismissed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    config().index
                    "onAdFailedToShowFullScreenContent adError = $adError"
                    showCallback.onError(
                        AdError2(adError.code, adError.message)
                    )
                }

                // The impression, not onAdShowedFullScreenContent, is what reports onAdShown.
                override fun onAdImpression() {
                    config().index
                    showCallback.onAdShown(AdShowInfo(getAppOpenSource()))
                }

                override fun onAdShowedFullScreenContent() {
                    config().index
                }
            }
            // Inside run this resolves to AppOpenAd.show(Activity), since the enclosing show takes
            // two parameters.
            show(activity)
        } ?: showCallback.onError(AdError2.adNotLoaded())
    }

    companion object
}
