/*
 * Loads an anchored adaptive AdMob banner as wide as the screen and hands the view to a
 * BannerListener. load builds the AdView, attaches an AdListener and starts the request through
 * CoroutineLauncher. The view is stored in adView only when onAdLoaded fires. show then makes its
 * callback the inherited listener and installs the paid-event hook. Load outcomes go to the
 * AdLoadCallback passed to load, while click, impression and paid events reach listener only once
 * show has set it.
 */
package ads.admob

import android.content.Context
import android.view.ViewGroup
import ad.stats.AdConfig
import ad.stats.AdError2
import ad.stats.AdInfo
import ad.stats.AdPaidInfo
import ad.stats.AdShowInfo
import ads.NumberRounder
import loader.AdLoader2
import com.galtenor.app.util.DebugUtil
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import listeners.AdLoadCallback
import listeners.BannerListener
import util.CoroutineLauncher
import request.AdRequestFactory

class AdMobBanner : AdLoader2() {

    /**
     * Stays null until onAdLoaded, so show can tell a ready banner from a pending or failed load.
     */
    private var adView: AdView? = null

    private fun createAdSize(context: Context): AdSize {
        // Converts the screen width from pixels to dp and truncates it, e.g. 1080 px at density
        // 2.75 gives 392.7, so 392 dp.
        val adWidth = (context.resources.displayMetrics.widthPixels / context.resources.displayMetrics.density).toInt()
        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(context, adWidth)
    }

    private fun createAdView(context: Context): AdView {
        val adView = AdView(context)
        adView.adUnitId = config.adUnitId()
        adView.adSize = createAdSize(context)
        return adView
    }

    private fun onPaidEvent(value: AdValue) {
        // The SDK micro value goes through NumberRounder.scaleDownBy10 before it is wrapped in
        // AdPaidInfo for the listener set by show.
        val valueMicros = NumberRounder.scaleDownBy10(value.valueMicros)
        listener?.onPaidEvent(AdPaidInfo(valueMicros))
    }

    private fun logLoadedResponses(adView: AdView?) {
        // Only in debug builds does this walk every adapter response the loaded banner reports.
        if (DebugUtil.isDebug()) {
            val adapterResponses = adView?.responseInfo?.adapterResponses
            adapterResponses?.forEach {
                // Tag and message strings are built but not written to any log
                "AdMobBanner_${config.id()}"
                val adapterClassName = it.adapterClassName
                val error = it.adError
                "onAdLoaded: adapterResponse = $adapterClassName error = $error"
            }
        }
    }

    private fun logFailedResponses(loadAdError: LoadAdError) {
        if (DebugUtil.isDebug()) {
            val adapterResponses = loadAdError.responseInfo?.adapterResponses
            "AdMobBanner_${config.id()}"
            "onAdFailedToLoad: adapterResponses = $adapterResponses"
            adapterResponses?.forEach {
                "AdMobBanner_${config.id()}"
                val adapterClassName = it.adapterClassName
                val error = it.adError
                "onAdFailedToLoad: adapterResponse = $adapterClassName error = $error"
            }
        }
    }

    override fun load(context: Context, config: AdConfig, callback: AdLoadCallback) {
        // createAdView and the tag strings read the inherited config rather than the config
        // parameter, so this call comes first.
        super.load(context, config, callback)
        "AdMobBanner_${this.config.id()}"
        "load: adUnitId = ${this.config.adUnitId()}"
        val adView = createAdView(context)
        adView.adListener = object : AdListener() {
            override fun onAdClicked() {
                "AdMobBanner_${this@AdMobBanner.config.id()}"
                // listener is assigned only in show, so a click before show reaches no one.
                listener?.onAdClick()
            }

            override fun onAdClosed() {
                "AdMobBanner_${this@AdMobBanner.config.id()}"
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                "AdMobBanner_${this@AdMobBanner.config.id()}"
                "onAdFailedToLoad: $error"
                logFailedResponses(error)
                // The SDK error code and message are copied into AdError2, and the adView field is
                // left unset, so a later show fails.
                callback.onAdFailed(AdError2(error.code, error.message))
            }

            override fun onAdLoaded() {
                "AdMobBanner_${this@AdMobBanner.config.id()}"
                // The view reaches the field only on success, and this is what lets show hand it
                // out.
                this@AdMobBanner.adView = adView
                logLoadedResponses(adView)
                callback.onAdLoaded(AdInfo(this@AdMobBanner))
            }

            override fun onAdImpression() {
                "AdMobBanner_${this@AdMobBanner.config.id()}"
                // The impression is reported from onAdImpression, and only once show() has set
                // listener.
                listener?.onImpression(AdShowInfo(adView.getBannerSource()))
            }
        }
        // Starting the request is the last step, so the listener is already attached and every
        // result arrives through it.
        CoroutineLauncher.launch { adView.loadAd(AdRequestFactory.createBannerRequest()) }
    }

    override fun show(context: Context, callback: BannerListener) {
        "AdMobBanner_${config.id()}"
        val baseAdView = adView
        // AdView is a ViewGroup, so this branch runs whenever a banner has loaded, and the else
        // branch covers a null field.
        when (baseAdView) {
            is ViewGroup -> {
                listener = callback
                // The paid-event hook is attached only after listener is set just above.
                baseAdView.onPaidEventListener = OnPaidEventListener { onPaidEvent(it) }
                callback.onBannerReady(baseAdView)
            }

            else -> {
                // Reached when show comes before onAdLoaded or after a failed load.
                callback.onShowFailed(AdError2.Default.create())
            }
        }
    }

    companion object

}
