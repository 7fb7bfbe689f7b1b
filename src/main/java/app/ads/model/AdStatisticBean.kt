/*
 * Collects the fields of one ad event through a Builder and turns them into string-keyed maps for
 * statistics reporting. Callers fill an AdStatisticBean.Builder and call build(). The constructor
 * copies each builder value into a read-only field, except the uv tag and the foreground flag,
 * which it reads from DataStore at that moment. toMap picks one of two layouts: a base layout of
 * numeric codes when a tocAction is set, or otherwise a cache layout of readable labels. The
 * Formatter companion converts platform and place ids into the names and codes both layouts use.
 */
package app.ads.model

import android.content.Context
import ad.cache.AdFactoryResolver
import ad.cache.MoneyUtil
import ads.AdSwitches
import ad.event.AdAction
import ad.event.AdChainEvent
import ad.event.AdEvent
import abtest.PriceInfo
import ads.base.BaseAdFactory
import app.util.text.isTrue
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.AbTestHelper

class AdStatisticBean(builder: Builder) {

    /**
     * Public because toMap branches on it: its presence alone decides which map layout a bean
     * produces.
     */
    val tocAction = builder.tocAction

    // action
    private val action: AdAction? = builder.action

    // 位置id
    val loadPlaceId = builder.loadPlaceId   // 加载位置
    private val showPlaceId = builder.placeId   // 展示位置

    // 缓存
    private val cache = builder.cache
    private val cacheCheckPosition = builder.cacheCheckPosition

    // 时间 ms
    private val timeGap = builder.timeGap
    private val timeGap2 = builder.timeGap2

    // 广告金额
    private val value = builder.value2

    // 平台
    private val platform = builder.platform
    private val subPlatform = builder.subPlatform
    private val adUnitId = builder.adUnitId
    private val requestId = builder.requestId

    // 广告tag
    private val tag = builder.tag

    // uv tag
    private val uvTag = DataStore.getOpenInstallDataStore().uv

    // 启动模式
    private val coldLaunch = builder.coldLaunch

    // 是否在前台
    private val foreground: Boolean = DataStore.foregroundState.value

    private val sdkInit = builder.sdkInit

    // 拦截状态
    private val interceptStatus = builder.cacheStatus

    // 价格信息
    private val priceInfo = builder.priceInfo
    private val admobBid = builder.biddingPrice
    private val topOnBid = builder.topOnMaxPrice

    /**
     * A non-null tocAction gives the code-based base map, and null falls back to the label-based
     * cache map. A bean from withTocAction yields keys such as ad_position and is_cache, while one
     * from withAction yields ad_type_new, pull_status and the like.
     */
    fun toMap(context: Context): Map<String, Any?> {
        return tocAction?.let {
            buildBaseMap(context)
        } ?: buildCacheMap(context)
    }

    /**
     * Starts from the base map and, only when platform is set, moves it to ad_platform and drops
     * platform, l_id and c_pos; without a platform the base map is returned as is.
     */
    fun toPlatformMap(context: Context): Map<String, Any?> {
        val map = buildBaseMap(context)
        platform?.let {
            map["ad_platform"] = it
            map.remove("platform")
            map.remove("l_id")
            map.remove("c_pos")
        }
        return map
    }

    private fun buildCacheMap(context: Context): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        // showPlaceId takes priority so labels describe where the ad is shown; loadPlaceId is used
        // only when no show place was set.
        map["ad_type_new"] = Formatter.placeTypeName(showPlaceId ?: loadPlaceId)
        map["ad_position_new"] = Formatter.placeName(showPlaceId ?: loadPlaceId)
        // 检查次数
        cacheCheckPosition?.let { map["check_count"] = "缓存检查次数$it" }
        // Only AdEvent and AdChainEvent are described, each under its own key; any other AdAction
        // adds neither key.
        action?.let {
            if (it is AdEvent) {
                map["pull_status"] = it.getDescription()
            } else if (it is AdChainEvent) {
                map["pull_status_ads"] = it.getDescription()
            }
        }
        // Written only when a show place exists. A true cache gives one label for load place 14
        // and another for every other load place. A false or null cache gives the real-time label
        // only when the show place equals the load place. For example, load 1 and show 1 uncached
        // gives "实时", while load 1 and show 2 gives "".
        showPlaceId?.let {
            map["ad_type"] = if (cache.isTrue()) {
                if (loadPlaceId == 14) {
                    "高价缓存"
                } else {
                    "二价实时"
                }
            } else {
                if (loadPlaceId == it) "实时" else ""
            }
        }
        // Prices go through MoneyUtil.roundValue here, while the base map writes value unrounded.
        value?.let { map["da_ad_price"] = MoneyUtil.roundValue(it) }
        platform?.let { map["da_ad_platform"] = Formatter.platformName(it) }
        subPlatform?.let { map["sub_platform"] = it }
        interceptStatus?.let { map["type"] = it }
        // 开始展示、展示成功、点击、收益时带上广告单元id
        if (action in listOf(AdEvent.START_SHOW, AdEvent.SHOW_SUCCESS, AdEvent.CLICK, AdEvent.AD_PAID)) {
            adUnitId?.let { map["da_ad_id"] = it }
        }
        // 启动模式
        coldLaunch?.let { map["launch_mode"] = if (it) "冷启动" else "热启动"}
        // 广告tag
        tag?.let { map["ad_tag"] = it }
        // Timing and SDK fields are added only for places AdSwitches treats as primary. time_gap
        // is further left out for CHECK_CACHE actions and for cached ads, while time_gap2 is kept
        // in both cases.
        if (AdSwitches.isInPrimary(showPlaceId ?: loadPlaceId)) {
            if (action != AdChainEvent.CHECK_CACHE && !cache.isTrue()) {
                timeGap?.let { map["time_gap"] = it }
            }
            timeGap2?.let { map["time_gap2"] = it }
            sdkInit?.let { map["sdk_request"] = if (it) "yes" else "no" }
        }

        // 请求id
        requestId?.let { map["request_id"] = it }

        // AB测试组下的收益事件附带价格信息
        if (AbTestHelper.isAnyFr()
            && BaseAdFactory.isBiddingPlatform(platform)
            && AdSwitches.isInPrimary(showPlaceId)
            && action == AdEvent.AD_PAID
        ) {
            priceInfo?.price80?.let { map["price_80"] = MoneyUtil.roundValue(it) }
            priceInfo?.price20?.let { map["price_20"] = MoneyUtil.roundValue(it) }
            admobBid?.let { map["price_admob_bid"] = MoneyUtil.roundValue(it) }
            topOnBid?.let { map["price_topon_bid"] = MoneyUtil.roundValue(it) }
        }

        return map
    }

    /**
     * Encodes booleans as 2 for true and 1 for false (is_cache, mode, foreground). It returns a
     * mutable map so toPlatformMap can rename and remove keys.
     */
    private fun buildBaseMap(context: Context): MutableMap<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        // placeCode yields "" for places it does not list, so ad_position is always present,
        // though it may be empty.
        map["ad_position"] = Formatter.placeCode(showPlaceId ?: loadPlaceId)
        cache?.let { map["is_cache"] = if (it) 2 else 1 }
        timeGap?.let { map["time_gap"] = it }
        value?.let { map["value"] = it }
        adUnitId?.let { map["ad_unit_id"] = it }
        tag?.let { map["ad_tag"] = it }
        // Always written, even when DataStore has no uv value.
        map["uv_tag"] = uvTag
        subPlatform?.let { map["sub_platform"] = it }
        coldLaunch?.let { map["mode"] = if (it) 2 else 1 }
        map["foreground"] = if (foreground) 2 else 1
        platform?.let { map["platform"] = it }
        // Labels the load place even when a different show place was set, so both places can be
        // told apart.
        map["l_id"] = Formatter.placeName(loadPlaceId)
        cacheCheckPosition?.let { map["c_pos"] = it }
        return map
    }

    override fun toString(): String {
        // The prefix depends on the action type and falls back to tocAction, then to an empty
        // string, so a bean with neither still prints.
        val action = when (val cur = action) {
            is AdEvent -> "action=${cur.getDescription()}"
            is AdChainEvent -> "adAction=${cur.getDescription()}"
            else -> {
                tocAction?.let { "tocAction=${it}" } ?: ""
            }
        }

        return "AdStatisticBean($action, loadPlaceId=$loadPlaceId, showPlaceId=$showPlaceId, cache=$cache, time=$timeGap, value=$value, platform=$platform, subPlatform=$subPlatform, adUnitId=$adUnitId, tag=$tag, uvTag=$uvTag, coldLaunch=$coldLaunch, foreground=$foreground, cacheCheckPosition=$cacheCheckPosition)"
    }

    /**
     * Named companion, so code inside this class calls it as Formatter and code outside calls it
     * as AdStatisticBean.Formatter.
     */
    companion object Formatter {

        /**
         * Checks run top to bottom, and ids without a name come back as their number in text. For
         * example, 105 gives "AdMob", 200 gives "200" and null gives "". If API_AD_TYPE equals one
         * of the fixed ids above, the earlier name wins.
         */
        fun platformName(platform: Int?): String = when {
            platform == 9 || platform == 105 -> "AdMob"
            platform == 102 || platform == 106 -> "TopOn"
            platform == 58 -> "Smaato"
            platform == 107 -> "Unity"
            platform == 104 ->"AppLovinMax"
            platform == AdFactoryResolver.API_AD_TYPE -> "Api"
            platform != null -> "$platform"
            else -> ""
        }

        /**
         * Ids 8 and 13 share one label; unlisted ids and null give "".
         */
        fun placeName(placeId: Int?): String = when (placeId) {
            1 -> "主界面插屏"
            2 -> "应用插屏"
            3 -> "快捷方式插屏"
            8, 13 -> "home插屏"
            10 -> "主界面Banner"
            11 -> "启动应用Banner"
            12 -> "激励视频"
            5 -> "NativeBanner"
            9 -> "NativeIcon"
            else -> ""
        }

        /**
         * Returns Int codes for known places but "" otherwise, hence Any?. The codes are not the
         * ids themselves: 3 maps to 4, 8 and 13 to 6, and 14 to 7.
         */
        fun placeCode(placeId: Int?): Any? = when (placeId) {
            1 -> 1
            2 -> 2
            3 -> 4
            8, 13 -> 6
            14 -> 7
            else -> ""
        }

        /**
         * The first matching AdSwitches group wins, so a place that falls in several groups gets
         * the label of the earliest check.
         */
        fun placeTypeName(placeId: Int): String = when {
            AdSwitches.isInPrimaryOr8(placeId) -> "插屏广告"
            AdSwitches.isInSecondary(placeId) -> "信息流广告"
            AdSwitches.isInTertiary(placeId) -> "Banner广告"
            AdSwitches.isSingleId12(placeId) -> "激励视频广告"
            else -> ""
        }
    }

    /**
     * Every setter returns this for chaining. Fields have private setters, so only these methods
     * change them, and loadPlaceId is fixed when the builder is made.
     */
    class Builder(
        val loadPlaceId: Int // 加载位置
    ) {

        fun setTocAction(action: Int): Builder {
            tocAction = action
            return this
        }

        fun setAction(action: AdAction): Builder {
            this.action = action
            return this
        }

        fun setPlaceId(placeId: Int): Builder {
            this.placeId = placeId
            return this
        }

        fun setCache(cache: Boolean?): Builder {
            this.cache = cache
            return this
        }

        fun setCacheCheckPosition(cacheCheckPosition: Int?): Builder {
            this.cacheCheckPosition = cacheCheckPosition
            return this
        }

        /**
         * Stored as value2, which the bean reads into its value field.
         */
        fun setValue(value: Double): Builder {
            this.value2 = value
            return this
        }

        fun setPlatform(platform: Int?): Builder {
            this.platform = platform
            return this
        }

        fun setSubPlatform(subPlatform: String?): Builder {
            this.subPlatform = subPlatform
            return this
        }

        fun setAdUnitId(adUnitId: String?): Builder {
            this.adUnitId = adUnitId
            return this
        }

        fun setTag(tag: String?): Builder {
            this.tag = tag
            return this
        }

        fun setUvTag(tag: String?): Builder {
            this.uvTag = tag
            return this
        }

        /**
         * 记录距开始时间的间隔(毫秒)
         * @param startTime 开始时间(毫秒)
         */
        fun setStartTime(startTime: Long?): Builder {
            // timeGap is the time in ms from startTime to now. For example, a start 1500 ms ago
            // gives 1500. A null start leaves any earlier gap untouched.
            startTime?.let {
                timeGap = System.currentTimeMillis() - it
            }
            return this
        }

        /**
         * 记录距开始时间的间隔(毫秒)
         * @param startTime 请求开始时间(毫秒)
         * @param startActionTime 动作开始时间(毫秒)
         */
        fun setStartTimes(startTime: Long?, startActionTime: Long?): Builder {
            // A single clock reading, so both gaps are measured against the same instant.
            val currentTime = System.currentTimeMillis()
            startTime?.let {
                timeGap = currentTime - it
            }
            startActionTime?.let {
                timeGap2 = currentTime - it
            }
            return this
        }

        /**
         * Overwrites any gap computed by setStartTime or setStartTimes, even with null; the last
         * call wins.
         */
        fun setGapTime(gapTime: Long?): Builder {
            timeGap = gapTime
            return this
        }

        fun setColdLaunch(coldLaunch: Boolean?): Builder {
            this.coldLaunch = coldLaunch
            return this
        }

        fun setSdkInit(sdkInit: Boolean?): Builder {
            this.sdkInit = sdkInit
            return this
        }

        fun setRequestId(requestId: Long): Builder {
            this.requestId = requestId
            return this
        }

        fun setCacheStatus(intercept: Boolean, canUseNoAd: Boolean, gdpr: Boolean): Builder {
            // Precedence runs intercept, then canUseNoAd, then a false gdpr. With intercept true
            // and gdpr false the result is "未激活", not "gdpr".
            cacheStatus = when {
                intercept -> "未激活"
                canUseNoAd -> "vip"
                !gdpr -> "gdpr"
                else -> "可正常展示"
            }
            return this
        }

        fun setPriceInfo(priceInfo: PriceInfo?): Builder {
            this.priceInfo = priceInfo
            return this
        }

        fun setBiddingPrice(biddingPrice: Double): Builder {
            this.biddingPrice = biddingPrice
            return this
        }

        /** Keeps the higher of the TopOn max price held so far and [price]. */
        fun mergeMaxPrice(price: Double): Builder {
            // With nothing held, 0.0 is the floor, so merging -1.0 stores 0.0. Merging 2.5 and
            // then 1.8 keeps 2.5.
            topOnMaxPrice = maxOf(topOnMaxPrice ?: 0.0, price)
            return this
        }

        /**
         * Replaces the held value outright, discarding anything accumulated by mergeMaxPrice.
         */
        fun setTopOnMaxPrice(topOnMaxPrice: Double): Builder {
            this.topOnMaxPrice = topOnMaxPrice
            return this
        }

        /**
         * The bean copies the current values, so later setter calls on this builder do not change
         * an already built bean.
         */
        fun build(): AdStatisticBean {
            return AdStatisticBean(this)
        }

        var action: AdAction? = null
            private set
        var placeId: Int? = null
            private set
        var cache: Boolean? = null
            private set
        var value2: Double? = null
            private set
        var platform: Int? = null
            private set
        var subPlatform: String? = null
            private set
        var adUnitId: String? = null
            private set
        var tag: String? = null
            private set
        private var uvTag: String? = null
        var timeGap: Long? = null
            private set
        var timeGap2: Long? = null
            private set
        var coldLaunch: Boolean? = null
            private set
        var sdkInit: Boolean? = null
            private set
        var requestId: Long? = null
            private set
        var tocAction: Int? = null
            private set
        var cacheStatus: String? = null
            private set
        var cacheCheckPosition: Int? = null
            private set
        var priceInfo: PriceInfo? = null
            private set
        var biddingPrice: Double? = null
            private set
        var topOnMaxPrice: Double? = null
            private set
    }
}
