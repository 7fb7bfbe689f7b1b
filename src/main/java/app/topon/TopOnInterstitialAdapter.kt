package app.topon

import ads.base.AdProviderBase
import ad.cache.MoneyUtil
import android.app.Activity
import android.content.Context
import app.ads.callback.AdDisplayCallback
import app.ads.callback.LoadCallback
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

  /**
   * Keeps one ATInterstitial per load. show swaps its listener, so display events go to the
   * display callback rather than the load callback.
   */
  class TopOnInterstitialAdapter : AdProviderBase() {
      private var interstitialAd: ATInterstitial? = null

      override fun getRevenue(): Double {
          val interstitial = interstitialAd
          // -1.0 means nothing has been loaded yet.
          return if (interstitial != null) RevenueUtil.getRevenue(interstitial.interstitialTopAdInfo(), config()) else -1.0
      }

      private fun describeInterstitialLoaded(interstitial: ATInterstitial, info: ATAdInfo?): String {
          return "onInterstitialAdLoaded: interstitialAd = $interstitial \n${interstitial.checkAdStatus()} \n$info \n${info?.ecpm?.toDouble()}"
      }

      /**
       * Comparing with true makes a missing ad count as not ready.
       */
      override fun isReady(): Boolean = interstitialAd?.isAdReady == true

      @Suppress("UNNECESSARY_SAFE_CALL")
      override fun load(context: Context, adConfig: PreloadedAd, callback: LoadCallback) {
          super.load(context, adConfig, callback)
          "TopOnInterstitial_" + config().displayPlaceId logd "load: adUnitId = " + config().adUnitId
          val interstitial = ATInterstitial(context, config().adUnitId)
          // Stored before loading finishes, so isReady, getRevenue and show see the newest ad even
          // while it loads. Each load replaces the previous one.
          interstitialAd = interstitial
          // During loading, only load success or failure is forwarded. Display events are just
          // logged.
          interstitial.setAdListener(object : ATInterstitialListener {
              override fun onInterstitialAdLoaded() {
                  "TopOnInterstitial_" + config().displayPlaceId logd {
                      describeInterstitialLoaded(interstitial, interstitial.checkAdStatus()?.aTTopAdInfo)
                  }

                  val topAdInfo = interstitial.checkAdStatus()?.aTTopAdInfo

                  val adInfo = AdInfo(
                      adapter = this@TopOnInterstitialAdapter,
                      adProvider = topAdInfo?.networkName.orDefault(""),
                      ecpm = RevenueUtil.getRevenue(topAdInfo, config())
                  )
                  // ecpm comes from the same top ad info that was logged just above.
                  callback.onLoaded(adInfo)
              }

              override fun onInterstitialAdLoadFail(adError: AdError?) {
                  "TopOnInterstitial_" + config().displayPlaceId logd "onInterstitialAdLoadFail: adError = ${adError?.fullErrorInfo}"
                  callback.onFailed(adError.toLoadError())
              }

              override fun onInterstitialAdClicked(atAdInfo: ATAdInfo?) {
                  "TopOnInterstitial_" + config().displayPlaceId logd "onInterstitialAdClicked: atAdInfo = $atAdInfo"
              }

              override fun onInterstitialAdShow(atAdInfo: ATAdInfo?) {
                  "TopOnInterstitial_" + config().displayPlaceId logd "onInterstitialAdShow: atAdInfo = $atAdInfo"
              }

              override fun onInterstitialAdClose(atAdInfo: ATAdInfo?) {
                  "TopOnInterstitial_" + config().displayPlaceId logd "onInterstitialAdClose: atAdInfo = $atAdInfo"
              }

              override fun onInterstitialAdVideoStart(atAdInfo: ATAdInfo?) {
                  "TopOnInterstitial_" + config().displayPlaceId logd "onInterstitialAdVideoStart: atAdInfo = $atAdInfo"
              }

              override fun onInterstitialAdVideoEnd(atAdInfo: ATAdInfo?) {
                  "TopOnInterstitial_" + config().displayPlaceId logd "onInterstitialAdVideoEnd: atAdInfo = $atAdInfo"
              }

              override fun onInterstitialAdVideoError(adError: AdError?) {
                  "TopOnInterstitial_" + config().displayPlaceId logd "onInterstitialAdVideoError: adError = ${adError?.fullErrorInfo}"
              }
          })
          // The listener is attached first so that load results are not missed.
          interstitial.load()
      }

      @Suppress("UNNECESSARY_SAFE_CALL")
      override fun show(activity: Activity, callback: AdDisplayCallback) {
          // The local copy allows the smart cast and a single readiness check.
          val interstitial = interstitialAd
          "TopOnInterstitial_" + config().displayPlaceId logd "showAd: isAdReady = " + interstitial?.isAdReady
          if (interstitial != null && interstitial.isAdReady) {
              // This replaces the load listener, so after show starts the load callback gets no
              // further events.
              interstitial.setAdListener(object : ATInterstitialListener {
                  override fun onInterstitialAdLoaded() {
                      "TopOnInterstitial_" + config().displayPlaceId logd "onInterstitialAdLoaded: "
                  }

                  override fun onInterstitialAdLoadFail(adError: AdError?) {
                      "TopOnInterstitial_" + config().displayPlaceId logd "onInterstitialAdLoadFail: adError = ${adError?.fullErrorInfo}"
                  }

                  override fun onInterstitialAdClicked(atAdInfo: ATAdInfo?) {
                      "TopOnInterstitial_" + config().displayPlaceId logd "onInterstitialAdClicked: atAdInfo = $atAdInfo"
                      callback.onAdClick()
                  }

                  override fun onInterstitialAdShow(atAdInfo: ATAdInfo?) {
                      "TopOnInterstitial_" + config().displayPlaceId logd "onInterstitialAdShow: atAdInfo = $atAdInfo"
                      // The order is fixed: showed first, then revenue, then the impression
                      // report, all with one revenue value.
                      callback.onAdShowed(AdShowInfo(adProvider = atAdInfo?.networkName.orDefault("")))
                      val revenue = MoneyUtil.toPercent(atAdInfo?.ecpm?.toDouble())
                      callback.onAdRevenue(AdRevenue(revenue))
                      RevenueUtil.reportImpression(activity, atAdInfo, revenue)
                  }

                  override fun onInterstitialAdClose(atAdInfo: ATAdInfo?) {
                      "TopOnInterstitial_" + config().displayPlaceId logd "onInterstitialAdClose: atAdInfo = $atAdInfo"
                      callback.onAdDismissed()
                  }

                  override fun onInterstitialAdVideoStart(atAdInfo: ATAdInfo?) {
                      "TopOnInterstitial_" + config().displayPlaceId logd "onInterstitialAdVideoStart: atAdInfo = $atAdInfo"
                  }

                  override fun onInterstitialAdVideoEnd(atAdInfo: ATAdInfo?) {
                      "TopOnInterstitial_" + config().displayPlaceId logd "onInterstitialAdVideoEnd: atAdInfo = $atAdInfo"
                  }

                  override fun onInterstitialAdVideoError(adError: AdError?) {
                      "TopOnInterstitial_" + config().displayPlaceId logd "onInterstitialAdVideoError: adError = ${adError?.fullErrorInfo}"
                      // A video error is mapped with the same conversion as a load failure.
                      callback.onError(adError.toLoadError())
                  }
              })
              interstitial.show(activity)
          } else {
              // A missing or not-ready ad reports an unknown error and nothing is shown.
              callback.onError(AdError2.AdErrorFactory.unknownError())
          }
      }

      companion object
  }
