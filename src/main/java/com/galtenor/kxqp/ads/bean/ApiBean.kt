/*
 * Holds one ad as a provider's API returns it, mapped from JSON by Gson through the SerializedName
 * keys. It carries display text, media URLs with their sizes, the landing and deep link targets,
 * and the click and download-confirmation flags. Every tracking list and factoryData is nullable
 * in Kotlin, so callers must handle a missing list. All other fields are declared non-null.
 */
package com.galtenor.kxqp.ads.bean

import com.google.gson.annotations.SerializedName

/**
 * <p>描叙:接口数据用到的解析类</p>
 */
class ApiBean(
    //广告类型
    @SerializedName("adtype")
    val adType: Int,
    //标题
    @SerializedName("title")
    val title: String,
    //子标题
    @SerializedName("sub_title")
    val subTitle: String,
    //价格
    @SerializedName("price")
    val price: Double,
    //主图的URL链接
    @SerializedName("image")
    val image: String,
    //icon的URL链接
    @SerializedName("icon")
    val icon: String,
    //视频的URL链接
    @SerializedName("video")
    val video: String,
    //视频时长
    @SerializedName("duration")
    val duration: Long,
    //是否推feed流 0：不推feed流，1：推feed流
    @SerializedName("support_feed")
    val supportFeed: Int,
    //广告图片宽度
    @SerializedName("width")
    val width: Int,
    //广告图片高度
    @SerializedName("height")
    val height: Int,
    //曝光监测链接
    @SerializedName("impr_url")
    val impressTracking: List<String>?,
    //点击监测
    @SerializedName("click_url")
    val clickTracking: List<String>?,
    //计费链接
    @SerializedName("bill_url")
    val billTracking: List<String>?,

    //跳转地址
    @SerializedName("landing_url")
    val landingUrl: String,
    //深度链接
    @SerializedName("deep_link")
    val deepLink: String,

    @SerializedName("deeplink_track")
    val deepLinkTracking: List<String>?,
    //广告来源
    @SerializedName("ad_source")
    val adSource: String,
    //跳转动作类型
    @SerializedName("click_type")
    val clickType: Int,
    //是否需要二次下载确认，值为1时二次确认标识
    @SerializedName("needSureDownload")
    val needSureDownload: Int,
    @SerializedName("factoryData")
    val factoryData: String?,
    @SerializedName("tracks")
    val tracks: List<String>?,
    @SerializedName("mini_name")
    val miniName: String,
    @SerializedName("mini_path")
    val miniPath: String
) {
    /**
     * Prints all 24 constructor fields in declaration order. String fields are wrapped in single
     * quotes. Lists and the nullable factoryData print bare, so a null shows as null.
     */
    override fun toString(): String {
        return "ApiBean(adType=$adType, title='$title', subTitle='$subTitle', price=$price, image='$image'" +
                ", icon='$icon', video='$video', duration=$duration, supportFeed=$supportFeed, width=$width" +
                ", height=$height, impressTracking=$impressTracking, clickTracking=$clickTracking" +
                ", billTracking=$billTracking, landingUrl='$landingUrl', deepLink='$deepLink', deepLinkTracking" +
                "=$deepLinkTracking, adSource='$adSource', clickType=$clickType, needSureDownload=$needSureDownload" +
                ", factoryData=$factoryData, tracks=$tracks, miniName='$miniName', miniPath='$miniPath')"
    }

    /**
     * An empty companion still lets code declare extension members on ApiBean.Companion, such as
     * factory helpers.
     */
    companion object {}
}
