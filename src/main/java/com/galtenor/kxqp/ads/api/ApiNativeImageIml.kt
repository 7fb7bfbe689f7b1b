/*
 * Loads a single-image native ad described by an ApiBean and later shows it. load validates the
 * bean, builds a banner layout with a click handler, and fetches the image as a bitmap through
 * Glide. Only when the bitmap arrives are the layout and bean cached and onAdLoaded called. show
 * reads that cache: with a cached View it hands the layout, title and subtitle to the caller,
 * fires show and paid callbacks, and sends impression reports; otherwise it reports a show error,
 * so a completed load must come first.
 */
package com.galtenor.kxqp.ads.api

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.galtenor.kxqp.ads.api.util.ApiAdUtil
import com.galtenor.kxqp.ads.base.BaseAd
import com.galtenor.kxqp.ads.base.BaseNative
import com.galtenor.kxqp.ads.bean.AdConfig
import com.galtenor.kxqp.ads.bean.AdError
import com.galtenor.kxqp.ads.bean.AdInfo
import com.galtenor.kxqp.ads.bean.AdPaidInfo
import com.galtenor.kxqp.ads.bean.AdShowInfo
import com.galtenor.kxqp.ads.bean.ApiBean
import com.galtenor.kxqp.ads.bean.NativeBannerInfo
import com.galtenor.kxqp.ads.callback.LoadCallback
import com.galtenor.kxqp.ads.callback.NativeCallback
import com.galtenor.kxqp.ads.parallel.AdSocketClientProxy
import com.galtenor.kxqp.ads.util.AdValueUtil
import com.galtenor.kxqp.sdk.StatisticsBuilder
import com.galtenor.kxqp.util.GAUtil
import com.galtenor.kxqp.util.JsonFormateUtil
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.Once
import com.galtenor.kxqp.util.ResourceUtilUser
import extension.main

class ApiNativeImageIml(val apiNative: ApiNative) : BaseNative() {

    private var mCacheApiBean: ApiBean? = null
    /**
     * Throws until onResourceReady has stored the bean, so every read in show and in the click
     * statistic relies on a finished load.
     */
    private val cacheBean get() = mCacheApiBean ?: throw UninitializedPropertyAccessException("")

    companion object {
        private const val TAG = "ApiNativeImageIml"
    }

    override fun load(context: Context, config: AdConfig, callback: LoadCallback) {
        super.load(context, config, callback)
        LogUtil.d(TAG, "load: ")
        val apiBean = config.apiBean
        if (apiBean == null){
            callback.onAdFailedToLoad(AdError.ERROR_API_BEAN_NULL)
            return
        }
        // Only an exactly empty image string is rejected here; any other unusable URL is left to
        // Glide and ends in onLoadFailed.
        if (apiBean.image == ""){
            callback.onAdFailedToLoad(AdError.ERROR_API_DATA_ILLEGAL)
            return
        }
        main {
            // The click statistic below runs through once.run, while opening the ad, the click
            // report and onAdClick happen on every tap.
            val once = Once()
            val layout = ResourceUtilUser.getLayout(context, R.layout.native_banner_api)
            layout.setOnClickListener {
                LogUtil.d(TAG, "onAdClick: ")
                ApiAdUtil.click(context, apiBean)
                ApiAdUtil.reportClick(apiBean)
                // mShowCallback is only assigned in show, so a tap before show skips this
                // notification through the safe call.
                mShowCallback?.onAdClick()
                once.run {
                    // Key pair 144000/2 marks a click; show sends the same payload shape with
                    // 144000/1 for an impression.
                    StatisticsBuilder.getInstance()
                        .builder()
                        .setPriKey1(144000)
                        .setPriKey2(2)
                        .setStringKey1(
                            JsonFormateUtil.sBuilder()
                                .addElements("ad_position", AdSocketClientProxy.placeToReport(mCacheAdConfig.placeId))
                                .addElements("img_url", apiBean.image)
                                .addElements("plat_id", mCacheAdConfig.platform)
                                .addElements("ad_id", mCacheAdConfig.adUnitId)
                                .addElements("title", cacheBean.title)
                                .build()
                        ).build(context)
                }
            }
            val mainPic = layout.findViewById<ImageView>(R.id.iv_main_pic)
            // The catch only covers exceptions thrown while the request is being set up; failures
            // during the asynchronous fetch arrive in onLoadFailed instead.
            try {

                Glide.with(context).asBitmap()
                    .load(apiBean.image)
                    .placeholder(0)
                    .into(object : CustomTarget<Bitmap>(){
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            LogUtil.d(TAG, "onResourceReady: ")
                            mainPic.setImageBitmap(resource)
                            // The layout and bean are cached only after the bitmap is in place, so
                            // show never sees a layout without its image.
                            mCache = layout
                            mCacheApiBean = apiBean
                            callback.onAdLoaded(AdInfo(apiNative as BaseAd))
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            LogUtil.d(TAG, "onLoadFailed: ")
                            // A failed fetch leaves mCache and mCacheApiBean untouched by this
                            // request.
                            callback.onAdFailedToLoad(AdError.ERROR_LOAD_FAILED)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                            LogUtil.d(TAG, "onLoadCleared: ")
                        }
                    })

            }catch (ex : Throwable){
                callback.onAdFailedToLoad(AdError.ERROR_LOAD_FAILED)
            }
        }
    }

    override fun show(context: Context, callback: NativeCallback) {
        val cache = mCache
        LogUtil.d(TAG, "show: ")
        // A null cache or any non-View value takes the else branch and reports ERROR_SHOW_ERROR.
        if (cache is View){
            // Stored so the click handler built in load can forward onAdClick to the caller that
            // showed the ad.
            mShowCallback = callback
            callback.onAdInfoRelease(
                NativeBannerInfo.buildBannerInfo(context, cache, cacheBean.title, cacheBean.subTitle))
            callback.onAdShow(AdShowInfo())
            // The paid callback carries an empty AdPaidInfo; the revenue value reported to
            // analytics is derived separately from cacheBean.price below.
            callback.onAdPaid(AdPaidInfo())
            ApiAdUtil.reportShow(cacheBean)
            ApiAdUtil.reportBill(cacheBean)
            // The platform label is fixed to Api and the format to NATIVE, while the source and
            // unit name come from the inherited cached config.
            GAUtil.trackEvent(
                context,
                "ad_impression",
                hashMapOf(
                    "ad_platform" to "Api",
                    "ad_source" to mCacheAdConfig.platform.toString(),
                    "ad_format" to "NATIVE",
                    "ad_unit_name" to mCacheAdConfig.adUnitId,
                    "value" to AdValueUtil.forReport(cacheBean.price),
                    "currency" to "USD"
                )
            )
            StatisticsBuilder.getInstance()
                .builder()
                .setPriKey1(144000)
                .setPriKey2(1)
                .setStringKey1(
                    JsonFormateUtil.sBuilder()
                    .addElements("ad_position", AdSocketClientProxy.placeToReport(mCacheAdConfig.placeId))
                    .addElements("img_url", cacheBean.image)
                    .addElements("plat_id", mCacheAdConfig.platform)
                    .addElements("ad_id", mCacheAdConfig.adUnitId)
                    .addElements("title", cacheBean.title)
                    .build()
                ).build(context)
        } else {
            callback.onAdShowError(AdError.ERROR_SHOW_ERROR)
        }
    }
}
