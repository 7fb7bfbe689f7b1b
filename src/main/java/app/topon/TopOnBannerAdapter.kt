/*
 * Loads a banner through the ad SDK and wraps it in a full-width, fixed-height container for
 * display. load creates the banner view, attaches a listener and starts loading. On success the
 * listener builds AdInfo from the top ad's network name and revenue, builds the container and
 * reports to the LoadCallback. obtainView must follow a successful load: it hands the stored
 * container to the caller's listener and stores that listener, which then receives click,
 * impression and paid events.
 */
package app.topon

import ad.cache.logd
import ads.base.BannerAdapter
import android.content.Context
import android.view.ViewGroup
import android.widget.RelativeLayout
import adlistener.AdListener2
import ads.listener.LoadCallback
import app.ads.model.AdError2
import app.ads.model.AdInfo
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.PreloadedAd
import app.util.text.dpToPx
import app.util.text.orDefault
import ad.cache.MoneyUtil
import com.brilano.sdk.banner.api.ATBannerListener
import com.brilano.sdk.banner.api.ATBannerView
import com.brilano.sdk.core.api.ATAdInfo
import com.brilano.sdk.core.api.AdError

  class TopOnBannerAdapter : BannerAdapter() {
      private var bannerView: ATBannerView? = null
      /**
       * Null until onBannerLoaded builds it; obtainView treats null as not loaded.
       */
      private var container: ViewGroup? = null

      private fun describeLoaded(view: ATBannerView, info: ATAdInfo?): String {
          return "onBannerLoaded bannerView = $view \n${view.checkAdStatus()} \n$info \n${info?.ecpm}"
      }

      /**
       * Width is the screen's full pixel width and height is 50.dpToPx(context); onBannerLoaded
       * uses only the height, while the width comes from MATCH_PARENT.
       */
      private fun calculateBannerSize(context: Context, adConfig: PreloadedAd): Pair<Int, Int> {
          val screenWidth = context.resources.displayMetrics.widthPixels.toFloat()
          val width: Int = screenWidth.toInt()
          val height: Int = 50.dpToPx(context)
          return Pair(width, height)
      }

      /**
       * Each call makes a new banner view and a new listener, so only the latest load updates
       * container.
       */
      @Suppress("UNNECESSARY_SAFE_CALL")
      override fun load(context: Context, adConfig: PreloadedAd, callback: LoadCallback) {
          super.load(context, adConfig, callback)
          logd("TopOnBanner_" + config().displayPlaceId) { "load: adUnitId = " + config().adUnitId }
          val banner = ATBannerView(context)
          bannerView = banner
          banner.setPlacementId(config().adUnitId)
          banner.setBannerAdListener(object : ATBannerListener {
              override fun onBannerAutoRefreshed(atAdInfo: ATAdInfo?) {
                  logd("TopOnBanner_" + config().displayPlaceId) { "onBannerAutoRefreshed: atAdInfo = $atAdInfo" }
              }

              override fun onBannerAutoRefreshFail(adError: AdError?) {
                  logd("TopOnBanner_" + config().displayPlaceId) { "onBannerAutoRefreshFail: adError = ${adError?.fullErrorInfo}" }
              }

              override fun onBannerLoaded() {
                  logd("TopOnBanner_" + config().displayPlaceId) {
                      describeLoaded(banner, banner.checkAdStatus()?.atTopAdInfo)
                  }
                  // When the status or its top ad info is null, the network name falls back to an
                  // empty string and RevenueUtil receives null.
                  val topAdInfo = banner.checkAdStatus()?.atTopAdInfo
                  val adInfo = AdInfo(
                      this@TopOnBannerAdapter,
                      topAdInfo?.networkName.orDefault(""),
                      RevenueUtil.getRevenue(topAdInfo, config())
                  )

                  // The container spans the parent's width at the computed height, and the banner,
                  // centred in it, wraps its width and fills that height.
                  val size = calculateBannerSize(context, adConfig)
                  val layout = RelativeLayout(context)
                  layout.layoutParams = RelativeLayout.LayoutParams(
                      RelativeLayout.LayoutParams.MATCH_PARENT,
                      size.second
                  )
                  val layoutParams = RelativeLayout.LayoutParams(
                      RelativeLayout.LayoutParams.WRAP_CONTENT,
                      RelativeLayout.LayoutParams.MATCH_PARENT
                  )
                  layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                  banner.setLayoutParams(layoutParams)
                  layout.addView(banner, banner.layoutParams)
                  // Stored before onLoaded so an obtainView triggered from that callback already
                  // finds the container.
                  container = layout
                  callback.onLoaded(adInfo)
              }

              override fun onBannerFailed(adError: AdError?) {
                  logd("TopOnBanner_" + config().displayPlaceId) { "onBannerFailed: adError = ${adError?.fullErrorInfo}" }
                  callback.onLoadFailed(adError.toLoadError())
              }

              override fun onBannerClicked(atAdInfo: ATAdInfo?) {
                  logd("TopOnBanner_" + config().displayPlaceId) { "onBannerClicked: atAdInfo = $atAdInfo" }
                  // Events go to the listener set in obtainView through safe calls, so nothing is
                  // forwarded while getCallback() returns null.
                  getCallback()?.onAdClick()
              }

              override fun onBannerShow(atAdInfo: ATAdInfo?) {
                  logd("TopOnBanner_" + config().displayPlaceId) { "onBannerShow: atAdInfo = $atAdInfo" }
                  getCallback()?.onImpression(AdShowInfo(atAdInfo?.networkName.orDefault("")))
                  // The eCPM converted by toPercent feeds both the paid event and the impression
                  // report.
                  val revenue = MoneyUtil.toPercent(atAdInfo?.ecpm)
                  getCallback()?.onPaidEvent(AdRevenue(revenue))
                  RevenueUtil.reportImpression(context, atAdInfo, revenue)
              }

              override fun onBannerClose(atAdInfo: ATAdInfo?) {
                  logd("TopOnBanner_" + config().displayPlaceId) { "onBannerClose: atAdInfo = $atAdInfo" }
              }
          })
          banner.loadAd()
      }

      override fun obtainView(context: Context, callback: AdListener2) {
          logd("TopOnBanner_" + config().displayPlaceId) { "showAd: " }
          // A local copy makes the null check and the use see the same value.
          val container = container
          if (container != null) {
              setCallback(callback)
              callback.onViewReady(container)
          } else {
              callback.onError(AdError2.AdErrorFactory.unknownError())
          }
      }

      companion object
  }
