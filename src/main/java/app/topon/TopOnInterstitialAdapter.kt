/*
 * Loads and shows a full-screen interstitial through the ad SDK. load creates the interstitial,
 * attaches a listener that reports only load success or failure to the LoadCallback, and starts
 * loading. show then swaps in a second listener that forwards click, impression, paid, dismiss and
 * video-error events to the display callback, and shows the ad. getRevenue, isReady and show all
 * read the same stored interstitial, so they refer to the one from the latest load. show reports
 * an unknown error unless that ad is ready.
 */
package app.topon

import ad.cache.logd
import ads.base.AdProviderBase
import ad.cache.MoneyUtil
import android.app.Activity
import android.content.Context
import ads.callback.AdShowCallback as AdDisplayCallback
import ads.listener.LoadCallback
import app.ads.model.AdError2
import app.ads.model.AdInfo
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.PreloadedAd
import app.util.text.orDefault
import com.brilano.sdk.core.api.ATAdInfo
import com.brilano.sdk.core.api.AdError
import com.brilano.sdk.interstitial.api.ATInterstitial
import com.brilano.sdk.interstitial.api.ATInterstitialListener

  class TopOnInterstitialAdapter : AdProviderBase() {
      /**
       * Null until load runs, then replaced by each later load.
       */
      private var interstitialAd: ATInterstitial? = null

      /**
       * Returns -1.0 when nothing has been loaded; otherwise RevenueUtil computes it from the top
       * ad info and config.
       */
      override fun getRevenue(): Double {
          val interstitial = interstitialAd
          return if (interstitial != null) RevenueUtil.getRevenue(interstitial.interstitialTopAdInfo(), config()) else -1.0
      }

      private fun describeInterstitialLoaded(interstitial: ATInterstitial, info: ATAdInfo?): String {
          return "onInterstitialAdLoaded: interstitialAd = $interstitial \n${interstitial.checkAdStatus()} \n$info \n${info?.ecpm}"
      }

      /**
       * The comparison with true maps a missing interstitial to false as well as a not-ready one.
       */
      override fun isReady(): Boolean = interstitialAd?.isAdReady == true

      @Suppress("UNNECESSARY_SAFE_CALL")
      override fun load(context: Context, adConfig: PreloadedAd, callback: LoadCallback) {
          super.load(context, adConfig, callback)
          logd("TopOnInterstitial_" + config().displayPlaceId) { "load: adUnitId = " + config().adUnitId }
          val interstitial = ATInterstitial(context, config().adUnitId)
          interstitialAd = interstitial
          // This load-phase listener reports only load results; the other events are just logged,
          // and show replaces the whole listener.
          interstitial.setAdListener(object : ATInterstitialListener {
              override fun onInterstitialAdLoaded() {
                  logd("TopOnInterstitial_" + config().displayPlaceId) {
                      describeInterstitialLoaded(interstitial, interstitial.checkAdStatus()?.atTopAdInfo)
                  }

                  // If the status or top ad info is null, the network name falls back to an empty
                  // string and RevenueUtil receives null.
                  val topAdInfo = interstitial.checkAdStatus()?.atTopAdInfo

                  val adInfo = AdInfo(
                      this@TopOnInterstitialAdapter,
                      topAdInfo?.networkName.orDefault(""),
                      RevenueUtil.getRevenue(topAdInfo, config())
                  )
                  callback.onLoaded(adInfo)
              }

              override fun onInterstitialAdLoadFail(adError: AdError?) {
                  logd("TopOnInterstitial_" + config().displayPlaceId) { "onInterstitialAdLoadFail: adError = ${adError?.fullErrorInfo}" }
                  // The SDK error, possibly null, is converted by toLoadError before reaching the
                  // load callback.
                  callback.onLoadFailed(adError.toLoadError())
              }

              override fun onInterstitialAdClicked(atAdInfo: ATAdInfo?) {
                  logd("TopOnInterstitial_" + config().displayPlaceId) { "onInterstitialAdClicked: atAdInfo = $atAdInfo" }
              }

              override fun onInterstitialAdShow(atAdInfo: ATAdInfo?) {
                  logd("TopOnInterstitial_" + config().displayPlaceId) { "onInterstitialAdShow: atAdInfo = $atAdInfo" }
              }

              override fun onInterstitialAdClose(atAdInfo: ATAdInfo?) {
                  logd("TopOnInterstitial_" + config().displayPlaceId) { "onInterstitialAdClose: atAdInfo = $atAdInfo" }
              }

              override fun onInterstitialAdVideoStart(atAdInfo: ATAdInfo?) {
                  logd("TopOnInterstitial_" + config().displayPlaceId) { "onInterstitialAdVideoStart: atAdInfo = $atAdInfo" }
              }

              override fun onInterstitialAdVideoEnd(atAdInfo: ATAdInfo?) {
                  logd("TopOnInterstitial_" + config().displayPlaceId) { "onInterstitialAdVideoEnd: atAdInfo = $atAdInfo" }
              }

              override fun onInterstitialAdVideoError(adError: AdError?) {
                  logd("TopOnInterstitial_" + config().displayPlaceId) { "onInterstitialAdVideoError: adError = ${adError?.fullErrorInfo}" }
              }
          })
          interstitial.load()
      }

      @Suppress("UNNECESSARY_SAFE_CALL")
      override fun show(activity: Activity, callback: AdDisplayCallback) {
          val interstitial = interstitialAd
          logd("TopOnInterstitial_" + config().displayPlaceId) { "showAd: isAdReady = " + interstitial?.isAdReady }
          // A missing interstitial or one that is not ready gets unknownError, and nothing is
          // shown.
          if (interstitial != null && interstitial.isAdReady) {
              // Replacing the listener means later load events are only logged and no longer reach
              // the LoadCallback.
              interstitial.setAdListener(object : ATInterstitialListener {
                  override fun onInterstitialAdLoaded() {
                      logd("TopOnInterstitial_" + config().displayPlaceId) { "onInterstitialAdLoaded: " }
                  }

                  override fun onInterstitialAdLoadFail(adError: AdError?) {
                      logd("TopOnInterstitial_" + config().displayPlaceId) { "onInterstitialAdLoadFail: adError = ${adError?.fullErrorInfo}" }
                  }

                  override fun onInterstitialAdClicked(atAdInfo: ATAdInfo?) {
                      logd("TopOnInterstitial_" + config().displayPlaceId) { "onInterstitialAdClicked: atAdInfo = $atAdInfo" }
                      callback.onAdClick()
                  }

                  override fun onInterstitialAdShow(atAdInfo: ATAdInfo?) {
                      logd("TopOnInterstitial_" + config().displayPlaceId) { "onInterstitialAdShow: atAdInfo = $atAdInfo" }
                      callback.onImpression(AdShowInfo(atAdInfo?.networkName.orDefault("")))
                      // The eCPM converted by toPercent feeds both the paid event and the
                      // impression report for this activity.
                      val revenue = MoneyUtil.toPercent(atAdInfo?.ecpm)
                      callback.onPaidEvent(AdRevenue(revenue))
                      RevenueUtil.reportImpression(activity, atAdInfo, revenue)
                  }

                  override fun onInterstitialAdClose(atAdInfo: ATAdInfo?) {
                      logd("TopOnInterstitial_" + config().displayPlaceId) { "onInterstitialAdClose: atAdInfo = $atAdInfo" }
                      // The close event is what tells the caller the ad was dismissed.
                      callback.onAdDismissed()
                  }

                  override fun onInterstitialAdVideoStart(atAdInfo: ATAdInfo?) {
                      logd("TopOnInterstitial_" + config().displayPlaceId) { "onInterstitialAdVideoStart: atAdInfo = $atAdInfo" }
                  }

                  override fun onInterstitialAdVideoEnd(atAdInfo: ATAdInfo?) {
                      logd("TopOnInterstitial_" + config().displayPlaceId) { "onInterstitialAdVideoEnd: atAdInfo = $atAdInfo" }
                  }

                  override fun onInterstitialAdVideoError(adError: AdError?) {
                      logd("TopOnInterstitial_" + config().displayPlaceId) { "onInterstitialAdVideoError: adError = ${adError?.fullErrorInfo}" }
                      // Video errors reach the display callback through the same toLoadError
                      // conversion used for load failures.
                      callback.onError(adError.toLoadError())
                  }
              })
              // The listener is set before show, so show and impression events from this display
              // reach this callback.
              interstitial.show(activity)
          } else {
              callback.onError(AdError2.AdErrorFactory.unknownError())
          }
      }

      companion object
  }
