/*
 * Acts as the factory that hands out ad SDK adapters for banner, native, native icon, rewarded and
 * interstitial ads, and starts the SDK with the application context. Only one instance exists,
 * created lazily on first access to instance.
 */
package app.topon

import ads.base.AdProviderBase
import ads.base.BannerAdapter
import ads.base.BaseAdFactory
import ads.base.BaseAdLoader
import ads.base.BaseAdNetwork
import ads.AdUnitIds
import android.content.Context
import com.brilano.sdk.core.api.ATSDK

  class TopOnAdapter private constructor() : BaseAdFactory() {

      override fun createBannerAdapter(): BannerAdapter = TopOnBannerAdapter()
      override fun createNativeLoader(): BaseAdLoader = TopOnNativeBanner()
      override fun createNativeIconLoader(): BaseAdLoader = TopOnNativeIcon()
      override fun createRewardAd(): BaseAdNetwork = TopOnRewardAdapter()

      override fun createLoader(): AdProviderBase = TopOnInterstitialAdapter()

      override fun startInit(context: Context, successCallback: () -> Unit, failedCallback: () -> Unit) {
          // successCallback runs as soon as init returns, and this path does not call
          // failedCallback.
          ATSDK.init(context.applicationContext, AdUnitIds.getBannerKey(), AdUnitIds.getSecondaryKey())
          successCallback()
      }


      companion object {
          val instance by lazy { TopOnAdapter() }
      }
  }
