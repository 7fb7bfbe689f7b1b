/*
 * Image interstitial driven by an ApiBean. load checks the bean and, on the main thread, inflates
 * a layout picked by aspect ratio, fills in the image, icon and title, and keeps both the view and
 * the bean. show passes that view to ApiAdSplashActivity, which places it in its container and
 * reports the show. The activity's onNext finishes the host and reports dismissal. show depends on
 * a completed load, since it reads the stored view and the late-initialised bean.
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
import adbase.BaseInterstitialAd
import com.galtenor.kxqp.ads.bean.ApiBean
import com.galtenor.kxqp.util.ImageLoader
import com.galtenor.kxqp.util.LayoutUtil
import com.galtenor.kxqp.util.MainThreadPoster
import admodel.AdConfig
import admodel.AdError
import admodel.AdLoaded
import admodel.AdPrice
import admodel.AdShowInfo
import adcallback.LoadCallback
import adcallback.ShowCallback
import ktx.launchOnMain
import adtrack.AdTracker
import adapi.AdReporter
import adapi.ApiInterstitial

class ApiInterstitialImageAd(private val apiInterstitial: ApiInterstitial) : BaseInterstitialAd() {
    companion object

    private var view: View? = null
    private lateinit var cacheApiBean: ApiBean

    override fun load(context: Context, config: AdConfig, callback: LoadCallback) {
        super.load(context, config, callback)
        val apiBean = config.apiBean
        // A missing bean is reported before an empty image URL, and neither case builds a view.
        if (apiBean == null) {
            callback.onError(AdError.noBean())
            return
        } else if (apiBean.image == "") {
            callback.onError(AdError.emptyUrl())
            return
        } else {
            launchOnMain {
                val post = MainThreadPoster()
                val view = LayoutUtil.inflate(
                    context,
                    if (apiBean.width > apiBean.height) R.layout.splash_api_image_h else R.layout.splash_api_image_v
                )
                view.setOnClickListener {
                    onViewClicked(context, apiBean, post, it)
                }
                val ivBigImage = view.findViewById<ImageView>(R.id.iv_big_image)
                val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
                val tvTitle = view.findViewById<TextView>(R.id.tv_title)
                ImageLoader.load(context, apiBean.image, 0, ivBigImage!!)
                ImageLoader.load(context, apiBean.icon, 0, ivIcon!!)
                tvTitle.text = apiBean.title
                // These fields are what show, showInterstitial and reloadAd read later. onAdLoaded
                // fires only after both are set.
                this@ApiInterstitialImageAd.view = view
                cacheApiBean = apiBean
                callback.onAdLoaded(AdLoaded(apiInterstitial))
            }
        }

    }

    private fun onViewClicked(
        context: Context,
        apiBean: ApiBean,
        post: MainThreadPoster,
        it: View?
    ) {
        AdTracker.trackClick(context, apiBean)
        AdTracker.trackEvent(apiBean)
        showCallback?.onAdClick()
        // The reload report is posted through the poster rather than run inside the click handler.
        post.post {
            reloadAd(context)
        }
    }

    private fun reloadAd(context: Context) {
        AdReporter.reportLoad(context, adConfig, cacheApiBean)
    }

    override fun show(activity: Activity, callback: ShowCallback) {
        val view = this.view
        // A null view means load never reached the point of building it, so an error is reported
        // and no activity is started.
        if (view != null) {
            bindCallback(callback)
            ApiAdSplashActivity.start(
                activity,
                viewSupplier = { activity1, group ->
                    showInterstitial(view, callback, activity, activity1, group)
                },
                onNext = { activity1 ->
                    finishAndDismiss(callback, activity1)
                }
            )
            return
        } else {
            callback.onError(AdError.noView())
            return
        }
    }

    private fun showInterstitial(
        view: View,
        callback: ShowCallback,
        activity: Activity,
        activity1: ComponentActivity,
        viewGroup: ViewGroup
    ) {
        // The container is cleared first, so the ad view is its only child.
        viewGroup.removeAllViews()
        viewGroup.addView(
            view,
            ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // The showed, price and tracking reports fire when the view is attached in the host, not
        // when show is called.
        callback.onAdShowed(AdShowInfo())
        callback.onPriceReady(AdPrice(cacheApiBean.price))
        AdTracker.trackShow(cacheApiBean)
        AdTracker.trackImpression(cacheApiBean)
        AdReporter.reportShow(activity, adConfig, "INTER", adConfig.placement)
        AdReporter.reportBind(activity, adConfig, cacheApiBean)
    }

    private fun finishAndDismiss(
        callback: ShowCallback,
        activity1: ComponentActivity
    ) {
        // Finishes the host before notifying dismissal.
        activity1.finish()
        callback.onAdDismissed()
    }
}
