/*
 * Describes one ad source inside a parallel request batch, read from JSON by Gson. The price
 * getter uses the configured price, or the price inside the attached API response when the
 * configured one is not positive. compareTo orders configs by that price or by fill rate. copy()
 * builds a reduced config. Several properties are aliases over the same backing fields, so writing
 * one changes the other: timeout over outTime, clientId over tag, codeId over id, and the
 * is-checks over type or priceMissing.
 */
package com.galtenor.kxqp.ads.bean

import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.util.FeatureFlags
import app.util.text.orDefault
import com.galtenor.kxqp.annotation.SkipSerialize
import com.galtenor.kxqp.annotation.SkipDeserialize
import com.google.gson.annotations.SerializedName

/**
 * <p>描叙:配置并行维度下的数据</p>
 */
class ParallelAdBean : Comparable<ParallelAdBean> {
    //平台标签，不可用于唯一标识
    @SerializedName("tag")
    var tag: String = ""

    //平台标识
    @SerializedName("uv_tag")
    var uvTag: String = ""

    //类型 sdk或api，同一个平台可能有两个配置数据，需要在id上区分
    @SerializedName("ty")
    var type: String = "sdk"

    //id 在同一平台重复无法区分的情况可重复使用该字段
    @SerializedName("id")
    private var id: String = "0"

    //平台id
    @SkipSerialize
    @SerializedName("logic_plat")
    private var logicPlat: String = "0"

    /**
     * copy() compares this against 102, together with a feature flag, to decide whether the copied
     * price is zeroed.
     */
    @SerializedName("ad_plat")
    var platform: Int = 0

    //广告位id
    @SerializedName("ad_id")
    var adUnitId: String? = null

    //请求超时时间
    @SerializedName("out_time")
    var outTime: Long = 0

    //该平台在此满足请求条件后的填充概率
    @SkipSerialize
    @SerializedName("ok_per")
    private var okPer: Int = 0

    //广告价格
    @SerializedName("price")
    private var priceField: Double = 0.0

    //价格是否缺失
    @SkipDeserialize
    @SkipSerialize
    var priceMissing: Boolean = false
        /**
         * Only this class writes the flag, and the shown code sets it only in copy().
         */
        private set

    //是否按价格排序，否则按填充概率从高到低排序
    @SkipDeserialize
    @SkipSerialize
    private var sortByPrice: Boolean = true

    /**
     * Source for price, apiBean and responseCode. copy() does not carry it over.
     */
    @SkipSerialize
    @SerializedName("ad_api_fill")
    private var apiBeanResponseData: ResponseData<ApiBean>? = null


    /**
     * 价格不大于0时取apiBeanResponseData中的价格，若也没有则为0
     */
    var price: Double
        set(value) {
            // Writes only the configured field. Setting 0 therefore makes the getter fall back to
            // the response price again.
            priceField = value
        }
        get() {
            var price = priceField
            // Any non-positive value falls back. For example, priceField 0.0 with a response price
            // of 2.5 yields 2.5, while priceField 1.2 yields 1.2 whatever the response holds.
            if (price <= 0) {
                val data = apiBeanResponseData?.data
                price = data?.price.orDefault(0.0).toDouble()
            }
            return price
        }

    /**
     * Null whenever no API response is attached.
     */
    val apiBean: ApiBean?
        get() = apiBeanResponseData?.data

    val responseCode: Int?
        get() = apiBeanResponseData?.code

    /**
     * Exact, case-sensitive match. A type other than "sdk" or "api" makes both isSdk and isApi
     * false.
     */
    val isSdk: Boolean
        get() = type == TYPE_SDK

    val isApi: Boolean
        get() = type == TYPE_API

    /** The parallel batch reads the request timeout under this name. */
    var timeout: Long
        get() = outTime
        set(value) {
            // timeout and outTime share one backing field.
            outTime = value
        }

    val isSdkAd: Boolean get() = isSdk

    /** SDK configs bid against each other in the parallel batch. */
    fun isBidding(): Boolean = isSdk

    /** The app's own api ad is loaded directly as an interstitial. */
    fun isInsert(): Boolean = isApi

    /** A config without a price takes the loaded ad's own price. */
    val isAdTrans: Boolean get() = priceMissing

    var clientId: String
        get() = tag
        set(value) {
            // clientId is the tag itself, not a separate value.
            tag = value
        }

    var codeId: String
        get() = id
        set(value) {
            // The only public way to read or write the private id.
            id = value
        }

    override fun compareTo(other: ParallelAdBean): Int {
        // With price sorting, configs sort ascending by the derived price, which may come from the
        // API response.
        return if (sortByPrice) {
            //true则用价格从低到高排序
            price.compareTo(other.price)
        } else {
            // Fill-rate ordering is descending. okPer 80 against 60 gives 60 - 80 = -20, so the 80
            // config sorts first.
            other.okPer - okPer
        }
    }

    /**
     * Copies tag, uvTag, platform, type, outTime and adUnitId. id, logicPlat, okPer, sortByPrice
     * and the API response stay at their defaults.
     */
    fun copy(): ParallelAdBean {
        val parallelAdBean = ParallelAdBean()
        parallelAdBean.tag = tag
        parallelAdBean.uvTag = uvTag
        parallelAdBean.platform = platform
        parallelAdBean.type = type
        parallelAdBean.outTime = outTime
        parallelAdBean.adUnitId = adUnitId

        // Reads this.price through the getter, so a response price can become the copy's
        // configured price.
        parallelAdBean.price = if (this.platform == 102 && FeatureFlags.isPriceHidden()) 0.0 else this.price
        // Based on the source's price, not the copied value. For platform 102 with the flag on and
        // a source price of 3.5, the copy gets price 0.0 but priceMissing false.
        parallelAdBean.priceMissing = this.price <= 0.0
        return parallelAdBean
    }

    /**
     * Leaves out the API response. toDetailString() adds it.
     */
    override fun toString(): String {
        return "ParallelAdBean(tag='$tag', uvTag='$uvTag', type='$type', id='$id', platform=$platform, " +
                "adUnitId=$adUnitId, outTime=$outTime, price=$price)"
    }

    fun toDetailString(): String {
        return "ParallelAdBean(tag='$tag', uvTag='$uvTag', type='$type', id='$id', platform=$platform, " +
                "adUnitId=$adUnitId, outTime=$outTime, price=$price, apiBeanResponseData=$apiBeanResponseData)"
    }

    companion object {
        const val TYPE_API = "api"
        const val TYPE_SDK = "sdk"
        /**
         * A ready API-type config with a success response (code 1). Its configured price is 0.00,
         * so its price getter returns the response price of 100.0.
         */
        private val template: ParallelAdBean = ParallelAdBean().apply {
            tag = "B304"
            id = "12111"
            type = TYPE_API
            platform = 2001
            adUnitId = "Interstitial"
            outTime = 15000
            price = 0.00
            apiBeanResponseData = ResponseData<ApiBean>().apply {
                code = 1
                msg = "success"
                data = ApiBean(
                    adType = 1,
                    title = "Title",
                    subTitle = "SubTitle",
                    price = 100.0,
                    image = "https://mmbiz.qpic.cn/sz_mmbiz_png/P8uNlwINqeyiaRRSibfTfLm6K0Mj43yuedzYtPLia2OmrdEoRD1GU1gYKyN3YSssFUdKBicWB9Sso1eLoHaMN47ibxw/640?wx_fmt=png&from=appmsg&tp=webp&wxfrom=5&wx_lazy=1#imgIndex=1",
                    icon = "https://mmbiz.qpic.cn/sz_mmbiz_png/P8uNlwINqeyiaRRSibfTfLm6K0Mj43yuedEYyas7ciaoldvicebSsGw2590drbKuickZHftEfuqjTctTzkWy6gxwWcA/640?wx_fmt=png&from=appmsg&tp=webp&wxfrom=5&wx_lazy=1#imgIndex=4",
                    video = "",
                    duration = 0L,
                    supportFeed = 0,
                    width = 1200,
                    height = 627,
                    impressTracking = listOf<String>(),
                    clickTracking = listOf<String>(),
                    billTracking = listOf<String>(),
                    landingUrl = "https://www.baidu.com",
                    deepLink = "https://www.baidu.com",
                    deepLinkTracking = listOf<String>(),
                    adSource = "",
                    clickType = 0,
                    needSureDownload = 0,
                    factoryData = "",
                    tracks = listOf<String>(),
                    miniName = "",
                    miniPath = ""
                )
            }
        }
    }
}
