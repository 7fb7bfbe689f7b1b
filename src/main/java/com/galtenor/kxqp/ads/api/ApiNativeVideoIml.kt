/*
 * Loads a native video ad from an ApiBean's VAST XML and later shows it. load fails at once with
 * missingAdData when the bean is null, and with invalidAdData when the video text is empty, cannot
 * be parsed, or has no video URL. Otherwise it caches the bean and the parsed ad, then builds a
 * VastVideoView inside launchIo; that view's callback reports load success or failure. show works
 * only after the view has reported itself shown, because it checks clickView. It then renders and
 * plays the video and sends the impression and show reports.
 */
package com.galtenor.kxqp.ads.api

import android.content.Context
import android.view.View
import ads.base.BaseAdLoader
import ads.listener.LoadCallback
import callback.NativeAdCallback
import ads.nativeicon.AdEventReporter
import ads.nativeicon.ApiNative
import app.ads.model.AdError2
import app.ads.model.AdInfo
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.NativeAdRenderer
import app.ads.model.PreloadedAd
import app.ads.model.VastAd
import app.ads.util.ApiAdUtil
import app.ads.util.VastParser
import app.util.text.dpToPx
import app.util.text.launchIo
import com.galtenor.kxqp.ads.bean.ApiBean
import com.galtenor.kxqp.util.RunOnceFlag
import com.galtenor.kxqp.util.SafeLogger

class ApiNativeVideoIml(
    val apiNative: ApiNative
) : BaseAdLoader() {
    companion object

    private lateinit var mVideoView: VastVideoView
    private lateinit var mCacheApiBean: ApiBean
    private lateinit var mCacheVastAd: VastAd

    private var clickView: View? = null

    override fun load(
        context: Context,
        config: PreloadedAd,
        callback: LoadCallback
    ) {
        super.load(context, config, callback)

        // A null bean fails here, before any field is cached.
        val apiBean = config.apiBean
        if (apiBean == null) {
            callback.onLoadFailed(AdError2.missingAdData())
            return
        }

        if (apiBean.video == "") {
            callback.onLoadFailed(AdError2.invalidAdData())
            return
        }

        // A null result covers XML that could not be parsed, so the check below handles it the
        // same way as a VAST with an empty video URL.
        val vastAd = VastParser.safeParseXml(apiBean.video)
        SafeLogger.logSupplied("ApiNativeVideoIml") {
            "load: vastAd = $vastAd"
        }
        if (vastAd == null || vastAd.videoInfo.url == "") {
            callback.onLoadFailed(AdError2.invalidAdData())
            return
        }

        // These cached fields are read later by the click reporter and by show, so they are
        // assigned only once all checks have passed.
        mCacheApiBean = apiBean
        vastAd.placeId = config.showPlaceId
        mCacheVastAd = vastAd
        // The player box spans the full display width and is fixed at 220 dp high; VastVideoView
        // fits the video's aspect ratio inside this box.
        val displayWidth = context.resources.displayMetrics.widthPixels
        val adHeight = 220.dpToPx(context)
        launchIo {
            // The click is reported only once per loaded ad
            val callbackOnce = RunOnceFlag()
            mVideoView = VastVideoView(
                context = context,
                vastAd = vastAd,
                width = displayWidth,
                height = adHeight,
                callback = object : VastVideoView.VideoCallback {
                    // Setting clickView is what marks the ad as ready for show, so the load
                    // succeeds only once the player first reaches the ready state.
                    override fun onAdShown(view: View) {
                        clickView = view
                        callback.onLoaded(AdInfo(apiNative))
                    }

                    // The listener hears every click, while the click report is sent only for the
                    // first one.
                    override fun onAdClick() {
                        listener?.onAdClick()
                        callbackOnce.runOnce {
                            AdEventReporter.reportAdClick(
                                context,
                                adConfig(),
                                mCacheApiBean
                            )
                        }
                    }

                    // VastVideoView calls at most one of onAdShown or onError, so a load never
                    // both succeeds and fails.
                    override fun onError() {
                        callback.onLoadFailed(AdError2.playbackError())
                    }
                }
            )
        }
    }

    override fun show(
        context: Context,
        callback: NativeAdCallback
    ) {
        // A null clickView means load has not yet succeeded.
        if (clickView != null) {
            attachCallback(callback)
            callback.onAdReady(NativeAdRenderer.render(context, mVideoView.contentView))
            // play also starts the 500 ms polling that sends the VAST quartile events.
            mVideoView.play()
            callback.onAdShow(AdShowInfo())
            callback.onRevenue(AdRevenue())

            // VAST impression trackers are sent here on every show, alongside the app's own
            // impression and show reports.
            ApiAdUtil.reportVastImpressions(mCacheVastAd)

            AdEventReporter.reportAdImpression(
                context,
                adConfig(),
                "NATIVE",
                adConfig().configPrice
            )
            AdEventReporter.reportAdShow(
                context,
                adConfig(),
                mCacheApiBean
            )
        } else {
            callback.onAdError(AdError2.adNotReady())
        }
    }
}
