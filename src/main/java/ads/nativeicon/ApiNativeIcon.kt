/*
 * Checks a preloaded API ad, then builds a native icon view from its bean. load checks the bean
 * and inflates the icon layout inside a launchIo block. It fills in the title and call-to-action
 * text, then passes the image load to Glide with an IconTarget that gets this loader, the icon
 * view, the root view, the bean and the load callback. Later, show hands adView to a
 * NativeAdCallback and sends the display reports from mCacheApiBean.
 */
package ads.nativeicon

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ads.base.BaseAdLoader
import ads.listener.LoadCallback
import callback.NativeAdCallback
import app.ads.model.AdError2
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.NativeIconAdResult
import app.ads.model.PreloadedAd
import app.ads.util.ApiAdUtil
import app.util.text.gone
import app.util.text.launchIo
import app.util.text.visible
import com.bumptech.glide.Glide
import com.galtenor.kxqp.ads.api.R
import com.galtenor.kxqp.ads.bean.ApiBean
import com.galtenor.kxqp.util.ResourceUtil
import com.galtenor.kxqp.util.RunOnceFlag

/**
 * 类型：API 原生图标广告加载器
 * 用途：加载并展示通过 API 获取的原生广告图标
 */
class ApiNativeIcon : BaseAdLoader() {

    companion object

    /**
     * show reads this value, and if it is null there, show only sends onAdError. Nothing in this
     * class assigns it.
     */
    internal var adView: View? = null
    /**
     * Because it is lateinit, calling show or clicking the title before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mCacheApiBean: ApiBean

    override fun load(context: Context, preloadedAd: PreloadedAd, loadCallback: LoadCallback) {
        super.load(context, preloadedAd, loadCallback)
        val apiBean = preloadedAd.apiBean
        // Each check that fails calls onLoadFailed once and returns before any view work starts;
        // only adType 1 and a non-empty image pass.
        if (apiBean == null) {
            loadCallback.onLoadFailed(AdError2.missingBean())
            return
        }
        if (apiBean.adType != 1) {
            loadCallback.onLoadFailed(AdError2.adTypeNotSupported())
            return
        }
        if (apiBean.image == "") {
            loadCallback.onLoadFailed(AdError2.emptyUrl())
            return
        }


        // It is declared inside load, so it captures this call's context and apiBean. Every click
        // opens the ad, sends the URL report and notifies the listener, while the listener's own
        // RunOnceFlag wraps the click event report.
        class TitleClickListener : View.OnClickListener {
            private val mRunOnceFlag = RunOnceFlag()

            override fun onClick(view: View) {
                ApiAdUtil.openApiClick(context, apiBean)
                // 请求上报 曝光链接
                ApiAdUtil.reportApiVideoUrls(apiBean)
                // 回调给广告
                val listener = this@ApiNativeIcon.listener
                listener?.onAdClick()
                // 打点广告点击
                mRunOnceFlag.runOnce {
                    AdEventReporter.reportAdClick(context, adConfig(), mCacheApiBean)
                }
            }
        }

        // The layout work runs asynchronously, so load returns before the view exists.
        launchIo {
            // 创建布局
            val root = ResourceUtil.inflate(context, R.layout.native_icon_api)
            // 广告标题
            val titleView: TextView = root.findViewById(R.id.tv_title)
            titleView.setOnClickListener(TitleClickListener())
            // An empty title or subtitle hides its view instead of failing the load.
            if (TextUtils.isEmpty(apiBean.title)) {
                titleView.gone()
            } else {
                titleView.visible()
                titleView.text = apiBean.title
            }
            // 广告按钮文字
            val callToActionView: TextView = root.findViewById(R.id.ad_call_to_action)
            if (TextUtils.isEmpty(apiBean.subTitle)) {
                callToActionView.gone()
            } else {
                callToActionView.visible()
                callToActionView.text = apiBean.subTitle
            }
            // 广告图标
            val iconView: ImageView = root.findViewById(R.id.ad_app_icon)
            // Only exceptions thrown while building the Glide request land in this catch; failures
            // during the later image fetch do not.
            try {
                Glide.with(context).asBitmap().load(apiBean.image)
                    .placeholder(0)
                    .into(IconTarget(this@ApiNativeIcon, iconView, root, apiBean, loadCallback))

            } catch (e: Throwable) {
                loadCallback.onLoadFailed(
                    AdError2.loadFailed()
                )
            }
        }
    }

    override fun show(context: Context, nativeAdCallback: NativeAdCallback) {
        // Callbacks fire in the order ready, show, then paid with an empty AdRevenue, followed by
        // the URL and event reports. None of these happen when adView is null.
        adView?.let { view ->
            // 设置广告事件监听
            attachCallback(nativeAdCallback)
            // 回调广告加载成功
            nativeAdCallback.onIconAdReady(
                NativeIconAdResult(view)
            )
            // 回调广告展示
            nativeAdCallback.onAdShow(
                AdShowInfo()
            )
            // 回调广告收益，API广告不回传收益
            nativeAdCallback.onAdPaid(AdRevenue())
            // 曝光失败上报
            ApiAdUtil.reportApiErrorUrls(mCacheApiBean)
            // 请求上报 曝光链接
            ApiAdUtil.reportApiBannerUrls(mCacheApiBean)
            // 打点广告展示
            AdEventReporter.reportAdShow(context, adConfig(), mCacheApiBean)
        } ?: run {
            nativeAdCallback.onAdError(
                AdError2.adNotReady()
            )
        }
    }

}
