/*
 * Builds a VAST video interstitial from a preloaded API bean and plays it in a full-screen
 * activity. load checks the bean and its video field, parses that field as VAST XML, requires a
 * media URL, caches the bean and parsed ad, and builds a VastVideoView on the main thread. Loading
 * ends only when the video view calls back: onAdShown stores its content view as adView and
 * reports onLoaded, while onError reports a load failure. show then hosts adView in
 * ApiAdSplashActivity, linking play, pause and release to that activity's lifecycle and reporting
 * show and revenue on the first resume.
 */
package com.galtenor.kxqp.ads.api

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import ads.base.AdProviderBase
import ads.nativeicon.AdEventReporter
import ads.nativeicon.NativeAdLoader
import app.ads.model.AdError2
import app.ads.model.AdInfo
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.PreloadedAd
import app.ads.model.VastAd
import app.ads.util.ApiAdUtil
import app.ads.util.VastParser
import app.util.text.launchMain
import com.galtenor.kxqp.ads.bean.ApiBean
import com.galtenor.kxqp.util.RunOnceFlag
import com.galtenor.kxqp.util.SafeLogger
import ads.callback.AdShowCallback as AdDisplayCallback
import ads.listener.LoadCallback

class ApiInterstitialVideoIml(val apiInterstitial: NativeAdLoader) : AdProviderBase() {
    private lateinit var mCacheApiBean: ApiBean
    private var adView: View? = null
    internal var mAdClickListener: AdDisplayCallback? = null
    /**
     * Set once the parsed ad passes its URL check; read when the first resume reports VAST
     * impressions.
     */
    private lateinit var mCacheVastAd: VastAd
    /**
     * Assigned on the main thread in load; the lifecycle lambdas in show use it, so they rely on
     * that block having run.
     */
    private lateinit var mVideoView: VastVideoView

    override fun load(
        context: Context, config: PreloadedAd, callback: LoadCallback
    ) {
        super.load(context, config, callback)

        val tips = "ApiInterstitialVideoIml_"
        val placementId = config().displayPlaceId
        val traceId = "$tips$placementId"

        val apiBean = config.apiBean
        if (apiBean == null) {
            callback.onLoadFailed(AdError2.missingBean())
            return
        }
        val videoUrl = apiBean.video
        // An empty video field fails before any parsing.
        if (videoUrl == "") {
            callback.onLoadFailed(AdError2.invalidAdData())
            return
        }
        // A null result falls through to the run block below and fails with invalidAdData.
        val vastAd = VastParser.safeParseXml(videoUrl)
        SafeLogger.logSupplied("ApiInterstitialVideoIml") {
            "load: vastAd = $vastAd"
        }
        vastAd?.let {
            if (it.videoInfo.url == "") {
                callback.onLoadFailed(AdError2.invalidAdData())
                // Because let is inline, this return leaves load itself.
                return
            }
            mCacheApiBean = apiBean
            // Copies the bean price onto the parsed VAST ad.
            it.price = apiBean.price
            mCacheVastAd = it

            // The player is sized to the full display, for example 1080 by 2340 pixels on such a
            // screen.
            val videoWidth = context.resources.displayMetrics.widthPixels
            val videoHeight = context.resources.displayMetrics.heightPixels
            launchMain {
                // One flag per load, shared with the callback so each loaded ad reports its click
                // once.
                val clicked = RunOnceFlag()
                mVideoView = VastVideoView(
                    context, it, videoWidth, videoHeight, VideoViewCallback(
                        this@ApiInterstitialVideoIml, clicked, context, callback
                    )
                )
            }
        } ?: run {
            callback.onLoadFailed(AdError2.invalidAdData())
        }

    }

    override fun show(activity: Activity, callback: AdDisplayCallback) {
        val tips = "ApiInterstitialVideoIml_"
        val placementId = config().displayPlaceId
        val traceId = "$tips$placementId"
        // adView is set only by onAdShown, so show gives notLoaded until the video view has
        // reported itself.
        val loadedView = adView
        if (loadedView == null) {
            callback.onShowFailed(AdError2.notLoaded())
            return
        }
        mAdClickListener = callback
        // Show and revenue events are reported only on the first start of playback
        var firstShow = true
        // Resume plays and pause pauses; destroy releases the player, and next releases it,
        // finishes the activity and reports dismissal in that order.
        ApiAdSplashActivity.start(
            activity,
            viewSupplier = { _, container ->
                container.removeAllViews()
                container.addView(
                    loadedView, ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
            },
            onResume = {
                mVideoView.play()
                if (firstShow) {
                    firstShow = false
                    callback.onAdShow(AdShowInfo())
                    val price = mCacheApiBean.price
                    callback.onAdPaid(AdRevenue(price))

                    // VAST impression URLs come from the parsed ad, followed by the app-level
                    // impression and show events.
                    ApiAdUtil.reportVastImpressions(mCacheVastAd)
                    AdEventReporter.reportAdImpression(
                        activity, config(), "INTER", config().configPrice
                    )
                    AdEventReporter.reportAdShow(activity, config(), mCacheApiBean)
                }
            },
            onPause = { mVideoView.pause() },
            onDestroy = { mVideoView.release() },
            onNext = {
                mVideoView.release()
                it.finish()
                callback.onAdDismissed()
            },
        )
    }

    companion object {

    }

    /**
     * Sends video view events back to the owner and to the load callback, so load results arrive
     * after load has returned.
     */
    private class VideoViewCallback(
        private val owner: ApiInterstitialVideoIml,
        private val clicked: RunOnceFlag,
        private val context: Context,
        private val callback: LoadCallback,
    ) : VastVideoView.VideoCallback {
        override fun onAdShown(view: View) {
            val tips = "ApiInterstitialVideoIml_"
            val placementId = owner.config().displayPlaceId
            val traceId = "$tips$placementId"
            // Storing the content view here is what makes a later show succeed.
            owner.adView = owner.mVideoView.contentView
            callback.onLoaded(AdInfo(owner.apiInterstitial))
        }

        override fun onAdClick() {
            val tips = "ApiInterstitialVideoIml_"
            val placementId = owner.config().displayPlaceId
            val traceId = "$tips$placementId"
            // Sent on every click; the owner's listener stays null until show is called.
            owner.mAdClickListener?.onAdClick()
            // The click event is reported only once per loaded ad
            clicked.runOnce {
                reportClick(context)
            }
        }

        override fun onError() {
            val tips = "ApiInterstitialVideoIml_"
            val placementId = owner.config().displayPlaceId
            val traceId = "$tips$placementId"
            // A playback error goes to the load callback as playbackError; the show callback is
            // not told.
            callback.onLoadFailed(AdError2.playbackError())
        }

        private fun reportClick(
            context: Context
        ) {
            AdEventReporter.reportAdClick(context, owner.config(), owner.mCacheApiBean)
        }
    }
}
