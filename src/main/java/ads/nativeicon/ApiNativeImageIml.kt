/*
 * Loads and shows a large-image native ad from a preloaded ApiBean. load checks the bean, then on
 * an IO coroutine inflates the banner layout, wires the click handler and starts a Glide bitmap
 * load into ImageLoadTarget, passing it the view, bean and callback. show requires adView to be
 * set. It renders the title and subtitle into that view, fires the ready, show and paid callbacks,
 * and sends the tracking URLs and reports.
 */
package ads.nativeicon

import ads.base.BaseAdLoader
import ads.listener.LoadCallback
import callback.NativeAdCallback
import android.content.Context
import android.view.View
import android.widget.ImageView
import app.ads.model.AdError2
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.NativeAdRenderer
import app.ads.model.PreloadedAd
import app.ads.util.ApiAdUtil
import app.util.text.launchIo
import com.bumptech.glide.Glide
import com.galtenor.kxqp.ads.api.R
import com.galtenor.kxqp.ads.bean.ApiBean
import com.galtenor.kxqp.util.ResourceUtil
import com.galtenor.kxqp.util.RunOnceFlag

/**
 * desc   : Api Native 大图广告实现
 */
class ApiNativeImageIml(val apiNative: ApiNative) : BaseAdLoader() {

    // 由 ImageLoadTarget 在图片加载完成后赋值
    internal var adView: View? = null
    /**
     * Read by show and by the click report; reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mCacheApiBean: ApiBean

    override fun load(
        context: Context,
        preloadedAd: PreloadedAd,
        loadCallback: LoadCallback
    ) {
        super.load(context, preloadedAd, loadCallback)

        val preloadedApiBean = preloadedAd.apiBean
        // Both checks fail fast through loadCallback, before any view or coroutine work starts.
        if (preloadedApiBean == null) {
            loadCallback.onError(AdError2.missingBean())
            return
        }
        if (preloadedApiBean.image == "") {
            loadCallback.onError(AdError2.emptyUrl())
            return
        }

        launchIo {
            // A new flag is made for each load, so each loaded view reports its click to
            // AdEventReporter only once. Opening the click target, the URL reports and the
            // listener still run on every tap.
            val onAdClickFlag = RunOnceFlag()
            val adContent: View = ResourceUtil.inflate(
                context,
                R.layout.native_banner_api
            )
            adContent.setOnClickListener { v ->
                onAdClick(context, preloadedApiBean, onAdClickFlag, v)
            }

            val ivMediaView: ImageView? = adContent.findViewById<ImageView>(R.id.iv_main_pic)

            val result = runCatching {
                Glide.with(context)
                    .asBitmap()
                    .load(preloadedApiBean.image)
                    .placeholder(0)
                    .into(ImageLoadTarget(this@ApiNativeImageIml, ivMediaView, adContent, preloadedApiBean, loadCallback))
            }
            // Only exceptions thrown while starting the Glide request land here; the outcome of
            // the image load itself goes to ImageLoadTarget.
            if (result.isFailure) {
                loadCallback.onError(AdError2.loadFailed())
            }
        }
    }

    private fun onAdClick(
        context: Context,
        preloadedApiBean: ApiBean,
        onAdClickFlag: RunOnceFlag,
        v: View
    ) {
        ApiAdUtil.openApiClick(context, preloadedApiBean)
        ApiAdUtil.reportApiVideoUrls(preloadedApiBean)
        listener?.onAdClick()

        onAdClickFlag.runOnce {
            AdEventReporter.reportAdClick(context, adConfig(), mCacheApiBean)
        }
    }

    override fun show(
        context: Context,
        nativeAdCallback: NativeAdCallback
    ) {
        val view = adView
        // Without adView the callback gets an error, and nothing is attached, rendered or
        // reported.
        if (view == null) {
            nativeAdCallback.onAdError(AdError2.noAdView())
            return
        }
        attachCallback(nativeAdCallback)

        nativeAdCallback.onAdReady(
            NativeAdRenderer.render(
                context,
                view,
                mCacheApiBean.title,
                mCacheApiBean.subTitle
            )
        )
        nativeAdCallback.onAdShow(AdShowInfo())
        nativeAdCallback.onAdPaid(AdRevenue())

        ApiAdUtil.reportApiErrorUrls(mCacheApiBean)
        ApiAdUtil.reportApiBannerUrls(mCacheApiBean)
        // Passing configPrice as revenue keeps all three impression trackers on the same value.
        AdEventReporter.reportAdImpression(context, adConfig(), "NATIVE", adConfig().configPrice)
        AdEventReporter.reportAdShow(context, adConfig(), mCacheApiBean)
    }

    companion object
}
