/*
 * Gathers device, build, channel, attribution and user fields into a new mutable map on each call,
 * then turns that map into a URL query string or a JSON object for requests. buildCommonParams is
 * the single source of fields: appendCommonParams and buildCipherUrl pass its map through
 * appendQuery, while toCommonJson and buildJsonParams wrap it in JSONObject. buildJsonParams also
 * adds short aliases and then runs the map through addChannelParams, so only that JSON path
 * carries the channel and new-user fields. No state is kept between calls, so every result
 * reflects the DataStore and device values at the moment it is built.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.os.Build
import attribution.galdelia.GaldeliaManager
import device.BaseDeviceInfo
import base.BaseVersionStore
import app.bi.BiManager
import com.galtenor.kxqp.bean.DeviceAttribution
import com.galtenor.kxqp.datastore.DataStore
import device.CountryResolver
import app.version.DeviceInfo2
import app.version.VersionStore
import app.util.text.orDefault
import org.json.JSONObject
import app.meldara.VipPrefs
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object CommonParamsUtil {

    /**
     * Writes into the caller's map and returns that same map, so any key already present with one
     * of these names is overwritten. Only buildJsonParams calls it.
     */
    private fun addChannelParams(commonParams: MutableMap<String, Any?>, context: Context) :Map<String, Any?> {
        commonParams["os"] = "Android"
        commonParams["android"] = DeviceInfo2.getAndroidId(context)
        commonParams["bi_appid"] = BiManager.getAppId()
        commonParams["productId"] = 5000
        //当前渠道
        commonParams["now_channel"] = "12001"
        //当前子渠道
        commonParams["now_sub_channel"] = "2"
        // If newUserInfo yields no value, every nuser and first_* entry below is put as null.
        // last_channel and last_sub_channel still fall back to the fixed current values.
        var newUserInfo = DataStore.newUserInfo().getOrNull()
        //nUser用户Id
        commonParams["nuser_id"] = newUserInfo?.userId
        //nUser所属渠道
        commonParams["nuserid_channel"] = newUserInfo?.channel
        //nUser所属子渠道
        commonParams["nuserid_sub_channel"] = newUserInfo?.subChannel
        //首次运行的渠道（用户第一次下载的渠道）
        commonParams["first_channel"] = newUserInfo?.firstChannel
        //首次运行的子渠道
        commonParams["first_sub_channel"] = newUserInfo?.subChannel
        //上次运行的渠道（最近一次打开的渠包），为空时使用当前渠道
        commonParams["last_channel"] = newUserInfo?.lastChannel?.takeIf { it.isNotEmpty() } ?: "12001"
        //最后一次运行的子渠道（最近一次打开的渠包），为空时使用当前子渠道
        commonParams["last_sub_channel"] = newUserInfo?.lastSubChannel?.takeIf { it.isNotEmpty() } ?: "2"
        //用户激活日期
        commonParams["nuserid_activation_date"] = newUserInfo?.activationDate
        return commonParams
    }

    /**
     * 构建通用参数。
     * ipCountry 优先使用本地存储的值，为空时使用解析出的国家。
     */
    fun buildCommonParams(context: Context): MutableMap<String, Any?> {
        val attribution: DeviceAttribution? = DataStore.deviceAttribution().get()
        // A stored ipCountry that is empty counts as absent, so the ipCountry entry falls back to
        // CountryResolver. initial_country is always taken from CountryResolver, whatever is
        // stored.
        val ipCountry: String? = DataStore.ipCountry().get().takeIf { it.isNotEmpty() }
        val source = attribution?.network
        val campaignId = attribution?.campaignId
        
        // A new map is built on every call, so callers can add keys without affecting later calls.
        // timestamp is whole seconds, truncated: 5,999 ms becomes 5.
        val commonParams = mutableMapOf<String, Any?>(
            "aid" to DeviceInfo2.getAndroidId(context),
            "pkgName" to context.packageName,
            "manufacturer" to BaseDeviceInfo.getManufacturer(),
            "brand" to BaseDeviceInfo.getBrand(),
            "model" to BaseDeviceInfo.getModel(),
            "device" to DeviceInfo2.getDeviceName(),
            "screen" to BaseDeviceInfo.getScreen(context),
            "compVer" to VersionStore.getCurrentCompVersion(context),
            "mainVer" to BaseVersionStore.getMainVersion(context),
            "chid" to BaseVersionStore.getChannel(context),
            "subchid" to BaseVersionStore.getSubChannel(context),
            "apiLevel" to Build.VERSION.SDK_INT,
            "release" to Build.VERSION.RELEASE,
            "targetSdkVer" to VersionStore.getTargetSdkVersion(context),
            "vercode" to BaseVersionStore.getVersionCode(context),
            "vername" to BaseVersionStore.getVersionName(context),
            "abTestType" to DataStore.abTestType().get(),
            "vipType" to VipPrefs.getVipLevel(context),
            "timeZone" to TimeZone.getDefault().id,
            "timestamp" to TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()),
            "uid" to UidCache.getUid(context),
            "ipCountry" to (ipCountry ?: CountryResolver.getCountry(context)),
            "newUserVer" to NewUserVersionHelper.getNewUserVersion(context),
            "countryCode" to DeviceInfo2.getSimCountry(context),
            "localeCountryCode" to DeviceInfo2.getLocaleTag(),
            "source" to source,
            "campaign_id" to campaignId,
            "campaign_name" to attribution?.campaignName,
            "gaid" to DataStore.gaid().get(), // Google Advertising ID
            "app_set_id" to DataStore.appSetId().get(), // App Set ID
            "initial_country" to CountryResolver.getCountry(context)
        )
        
        // 如果存在Tenjin设备ID，添加到通用参数
        val tid = GaldeliaManager.getInstallationId(context)
        // When no installation id is available, the Tid key is left out entirely rather than sent
        // empty.
        if (tid.isNotEmpty()) {
            commonParams["Tid"] = tid
        }
        
        return commonParams
    }

    fun encryptUrl(url:String, commonParams: MutableMap<String, Any?>) : String {
        // This changes the map passed in, so a map reused after this call still carries
        // cipher_mode. The URL itself is not transformed; cipher_mode is added as one more query
        // parameter.
        commonParams["cipher_mode"] = "20220110"
        return appendQuery(url, commonParams)
    }

    @JvmStatic
    fun appendCommonParams(context: Context, url: String): String {
        val commonParams = buildCommonParams(context)
        return appendQuery(url, commonParams)
    }

    /**
     * 统一构建 URL 查询串：
     * - 若 url 已有 '?' 则使用 '&' 续接，否则以 '?' 开始；
     * - 参数以 'key=value' 形式以 '&' 连接，空值记为空字符串。
     */
    private fun appendQuery(url: String, params: Map<String, Any?>?): String {
        // Null or empty params return the URL unchanged, with no trailing '?'.
        if (params.isNullOrEmpty()) return url
        val prefix = if (url.contains("?")) "&" else "?"
        val joined = params.entries.map { "${it.key}=${it.value.orDefault("")}" }.joinToString("&")
        return url + prefix + joined
    }

    fun buildCipherUrl(context: Context, url:String) = encryptUrl(url, buildCommonParams(context))

    /**
     * 统一的通用参数JSON构建方法
     * @param context 上下文
     * @return JSONObject 包含通用参数的JSON对象
     */
    @JvmStatic
    fun toCommonJson(context: Context): JSONObject {
        val commonParams = buildCommonParams(context)
        return JSONObject(commonParams as Map<*, *>?)
    }

    /**
     * 构建通用参数 JSON 字符串
     * @param context 上下文
     * @return JSON 字符串
     */
    fun buildJsonString(context: Context): String {
        return buildJsonParams(context).toString()
    }

    /**
     * 构建通用参数 JSONObject，补充其他参数
     * @param context 上下文
     * @return JSONObject
     */
    fun buildJsonParams(context: Context): JSONObject {
        val commonParams = buildCommonParams(context)
        // These four keys repeat the values already stored under pkgName, vercode, vername and
        // abTestType, using shorter names.
        commonParams["pkg"] = context.packageName
        commonParams["vc"] = BaseVersionStore.getVersionCode(context)
        commonParams["vn"] = BaseVersionStore.getVersionName(context)
        commonParams["ab_info"] = DataStore.abTestType().get()
        // Channel fields are added last, so they replace any key of the same name set above.
        val finalParams = addChannelParams(commonParams, context)

        return JSONObject(finalParams)
    }
}
