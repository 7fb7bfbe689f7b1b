/*
 * Builds an image interstitial ad from a preloaded API bean and shows it in a full-screen
 * activity. load checks the bean and its image URL, then on the main thread inflates a landscape
 * or portrait layout, fills in image, icon and title, and caches the view and bean before
 * reporting onLoaded. show needs that cached view: it stores the display callback for clicks and
 * starts ApiAdSplashActivity, which hands a container to showInterstitial and calls
 * dismissInterstitial on next. The cached bean is read by showInterstitial and reportClick, so
 * both depend on load having finished.
 */
package com.galtenor.kxqp.ads.api

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.constraintlayout.widget.ConstraintLayout
import ads.base.AdProviderBase
import ads.nativeicon.AdEventReporter
import ads.nativeicon.NativeAdLoader
import app.ads.model.AdError2
import app.ads.model.AdInfo
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.PreloadedAd
import app.ads.util.ApiAdUtil
import app.util.text.launchMain
import com.galtenor.kxqp.ads.bean.ApiBean
import com.galtenor.kxqp.util.ImageLoader
import com.galtenor.kxqp.util.ResourceUtil
import com.galtenor.kxqp.util.RunOnceFlag
import ads.callback.AdShowCallback as AdDisplayCallback
import ads.listener.LoadCallback

class ApiInterstitialImageIml(private val apiInterstitial: NativeAdLoader) : AdProviderBase() {
    /**
     * Assigned only inside the main-thread block in load, in the same step as adView, so code
     * reached through a non-null adView can read it.
     */
    private lateinit var mCacheApiBean: ApiBean
    private var adView: View? = null
    /**
     * Null until show runs, so a click before then still opens the target and reports, but
     * notifies no listener.
     */
    internal var mAdClickListener: AdDisplayCallback? = null

    override fun load(
        context: Context, config: PreloadedAd, callback: LoadCallback
    ) {
        super.load(context, config, callback)

        val tips = "ApiInterstitialImageIml_"
        val placementId = config().displayPlaceId
        val traceId = "$tips$placementId"

        val apiBean = config.apiBean
        if (apiBean == null) {
            callback.onLoadFailed(AdError2.missingBean())
            return
        }
        val imageUrl = apiBean.image
        // An empty image URL fails the load before anything is inflated.
        if (imageUrl == "") {
            callback.onLoadFailed(AdError2.invalidAdData())
            return
        }

        // Inflation and binding run on the main thread, so load can return before onLoaded or
        // adView is set.
        launchMain {
            // A new flag per load lets each loaded ad report its click event once.
            val clicked = RunOnceFlag()
            val loadedView = ResourceUtil.inflate(
                context,
                if (apiBean.width > apiBean.height) R.layout.splash_api_image_h
                else R.layout.splash_api_image_v
            )
            loadedView.setOnClickListener {
                onAdClicked(context, apiBean, clicked, it)
            }
            val ivImage = loadedView.findViewById<ImageView>(R.id.iv_big_image)
            val ivIcon = loadedView.findViewById<ImageView>(R.id.iv_icon)
            val tvTitle = loadedView.findViewById<TextView>(R.id.tv_title)
            ImageLoader.loadImage(context, apiBean.image, 0, ivImage)
            ImageLoader.loadImage(context, apiBean.icon, 0, ivIcon)
            tvTitle.text = apiBean.title
            adView = loadedView
            mCacheApiBean = apiBean
            callback.onLoaded(AdInfo(apiInterstitial))
        }
    }

    private fun onAdClicked(
        context: Context,
        apiBean: ApiBean,
        clicked: RunOnceFlag,
        view: View
    ) {
        val tips = "ApiInterstitialImageIml_"
        val placementId = config().displayPlaceId
        val traceId = "$tips$placementId"
        ApiAdUtil.openApiClick(
            context, apiBean
        )
        ApiAdUtil.reportApiVideoUrls(apiBean)
        // Forwarded on every click, unlike the click report below.
        mAdClickListener?.onAdClick()
        // The click event is reported only once per loaded ad
        clicked.runOnce {
            reportClick(context)
        }
    }


    override fun show(activity: Activity, callback: AdDisplayCallback) {
        val tips = "ApiInterstitialImageIml_"
        val placementId = config().displayPlaceId
        val traceId = "$tips$placementId"
        // Still null if load failed or its main-thread block has not run yet, which gives
        // notLoaded.
        val loadedView = adView
        if (loadedView == null) {
            callback.onShowFailed(AdError2.notLoaded())
            return
        }
        mAdClickListener = callback
        ApiAdSplashActivity.start(
            activity,
            viewSupplier = { _, container ->
                showInterstitial(container, loadedView, callback, activity)
            },
            onNext = {
                dismissInterstitial(it, callback)
            }
        )
    }

    private fun showInterstitial(
        container: ViewGroup,
        loadedView: View,
        callback: AdDisplayCallback,
        activity: Activity,
    ) {
        // Clearing the container first keeps the view from being added to it twice if the supplier
        // runs again.
        container.removeAllViews()
        container.addView(
            loadedView, ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // Show, paid revenue from the bean price, tracking URLs and impression and show events are
        // all sent each time the supplier adds the view.
        callback.onAdShow(AdShowInfo())
        val price = mCacheApiBean.price
        callback.onAdPaid(AdRevenue(price))

        ApiAdUtil.reportApiBannerUrls(mCacheApiBean)
        ApiAdUtil.reportApiErrorUrls(mCacheApiBean)
        AdEventReporter.reportAdImpression(
            activity, config(), "INTER", config().configPrice
        )
        AdEventReporter.reportAdShow(activity, config(), mCacheApiBean)
    }

    private fun dismissInterstitial(
        activity: ComponentActivity,
        callback: AdDisplayCallback
    ) {
        // The activity is finished before the dismissal is reported.
        activity.finish()
        callback.onAdDismissed()
    }

    private fun reportClick(
        context: Context
    ) {
        AdEventReporter.reportAdClick(context, config(), mCacheApiBean)
    }

    companion object {

    }
}
