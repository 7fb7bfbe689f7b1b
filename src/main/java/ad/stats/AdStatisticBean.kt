/*
 * Collects ad statistic fields through a Builder, then flattens them into the key/value map that
 * gets reported. The constructor copies the builder's fields but reads uvTag and foreground from
 * DataStore instead, so those two are captured at build time. toParams picks one of two map
 * shapes: a load map with numeric codes when tocAction is set, otherwise a show map with readable
 * Chinese labels. toPlatformParams reshapes the load map for platform reporting. The Labels
 * companion turns place and platform ids into the strings and codes these maps use.
 */
package ad.stats

import android.content.Context
import com.galtenor.kxqp.datastore.DataStore
import ads.PlaceFilter
import app.util.text.isTrue
import event.AdAction
import event.AdCheckEvent
import event.AdEventType

/**
 * 广告统计数据类，收敛所有向外需要上报的参数
 */
class AdStatisticBean(builder: Builder) {
    private val platform: Int?
    private val subPlatform: String?
    private val value: Double?
    private val action: AdAction?
    val tocAction: Int?
    private val timeGap: Long?
    private val cache: Boolean?
    val loadPlaceId: Int
    private val showPlaceId: Int?
    private val adUnitId: String?
    private val tag: String?
    private val uvTag: String?
    private val coldLaunch: Boolean?
    private val cacheCheckPosition: Int?
    private val foreground: Boolean
    private val type: String?
    init {
        tocAction = builder.tocAction
        platform = builder.platform
        subPlatform = builder.subPlatform
        action = builder.action
        value = builder.value
        cache = builder.cache
        timeGap = builder.timeGap
        loadPlaceId = builder.loadPlaceId
        showPlaceId = builder.showPlaceId
        adUnitId = builder.adUnitId
        tag = builder.tag
        // Taken from DataStore's holder when the bean is constructed, not from the builder.
        uvTag = DataStore.uvTagHolder().get()
        coldLaunch = builder.coldLaunch
        // A snapshot of the app's foreground flag at build time; later state changes don't affect
        // this bean.
        foreground =
            DataStore.foregroundState().value
        cacheCheckPosition = builder.cacheCheckPosition
        type = builder.type
    }

    /**
     * Builds the show-style map. ad_type_new and ad_position_new are always present and fall back
     * to an empty string for unknown places. Every other key appears only when its field or
     * condition applies.
     */
    private fun toShowParams(context: Context): MutableMap<String, Any?> {
        // Elvis binds tighter than ==, so this compares the effective place with loadPlaceId. For
        // example, showPlaceId null or 5 with loadPlaceId 5 gives "实时", while showPlaceId 3 with
        // loadPlaceId 1 gives "".
        var adType = if (showPlaceId ?: loadPlaceId == loadPlaceId) "实时" else ""
        // 缓存与实时需要区分
        adType = if (cache.isTrue()) {
            // A cached result overrides the realtime label: loadPlaceId 14 becomes "高价缓存" and any
            // other place becomes "二价实时". A cache of null or false keeps the value from the line
            // above.
            if (loadPlaceId == 14) "高价缓存" else "二价实时"
        } else {
            adType
        }

        return mutableMapOf<String, Any?>().apply {
            put("ad_type_new", adTypeName(showPlaceId ?: loadPlaceId))
            put("ad_position_new", placeName(showPlaceId ?: loadPlaceId))
            // The count is prefixed into a label, e.g. 3 becomes "缓存检查次数3".
            cacheCheckPosition?.let {
                put("check_count", "缓存检查次数$it")
            }
            // The action's subtype decides the key. AdEventType labels go under pull_status and
            // AdCheckEvent labels under pull_status_ads; any other AdAction or null adds neither.
            when (action) {
                is AdEventType -> {
                    put("pull_status", action.label)
                }
                is AdCheckEvent -> {
                    put("pull_status_ads", action.label)
                }
            }
            // ad_type is written only when a show place was set, so beans without one omit it even
            // though adType was computed.
            showPlaceId?.let {
                put("ad_type", adType)
            }
            value?.let {
                put("da_ad_price", value)
            }
            platform?.let {
                // Known platform codes map to names, and any other code is reported as its decimal
                // string, e.g. 200 becomes "200".
                val adPlatform = when (it) {
                    9 -> {
                        "AdMob"
                    }
                    58 -> {
                        "Smaato"
                    }
                    102 -> {
                        "TopOn"
                    }
                    104 -> {
                        "AppLovinMax"
                    }
                    107 -> {
                        "Unity"
                    }
                    9999 -> {
                        "Api"
                    }
                    else -> {
                        it.toString()
                    }
                }
                put("da_ad_platform", adPlatform)
            }

            subPlatform?.let {
                put("sub_platform", it)
            }
            type?.let {
                put("type",type)
            }
            // The ad unit id is included only for these four events; other actions drop it even
            // when it is set.
            if (listOf(
                    AdEventType.START_SHOW, AdEventType.SHOW_SUCCESS, AdEventType.CLICK,
                    AdEventType.AD_PAID
                ).contains(action)
            ) {
                adUnitId?.let {
                    put("da_ad_id", it)
                }
            }
            coldLaunch?.let {
                put("launch_mode", if (it) "冷启动" else "热启动")
            }
        }
    }

    /**
     * Builds the numeric-coded map used when tocAction is set. ad_position, uv_tag, foreground and
     * l_id are always written (uv_tag may be null); the rest are written only when their field is
     * non-null.
     */
    private fun toLoadParams(context: Context): MutableMap<String, Any?> {
        val result = mutableMapOf<String, Any?>()
        // The code comes from tocActionFor, e.g. place 3 gives 4, and unmapped places give an
        // empty string.
        result["ad_position"] = tocActionFor(showPlaceId ?: loadPlaceId)
        cache?.let {
            // Booleans are encoded as 2 for true and 1 for false here, in mode and in foreground.
            result["is_cache"] = if (it) 2 else 1
        }
        timeGap?.let {
            result["time_gap"] = it
        }
        value?.let {
            result["value"] = value
        }
        adUnitId?.let {
            result["ad_unit_id"] = it
        }
        tag?.let {
            result["ad_tag"] = it
        }
        result["uv_tag"] = uvTag
        subPlatform?.let {
            result["sub_platform"] = it
        }

        coldLaunch?.let {
            result["mode"] = if (it) 2 else 1
        }
        result["foreground"] = if (foreground) 2 else 1

        platform?.let {
            result["platform"] = it
        }
        // l_id uses loadPlaceId alone, unlike ad_position, which prefers showPlaceId.
        result["l_id"] = placeName(loadPlaceId)

        cacheCheckPosition?.let {
            result["c_pos"] = it
        }
        return result
    }

    /**
     * Starts from the load map. When platform is set it renames platform to ad_platform and drops
     * l_id and c_pos; with no platform the load map is returned as built.
     */
    fun toPlatformParams(context: Context): MutableMap<String, Any?> {
        val result = toLoadParams(context)
        platform?.let {
            result["ad_platform"] = it
            result.remove("platform")
            result.remove("l_id")
            result.remove("c_pos")
        }
        return result
    }

    /**
     * 获取当前对象包含的参数
     */
    fun toParams(context: Context): MutableMap<String, Any?> {
        // tocAction alone selects the format: any non-null value yields the load map whatever the
        // action is.
        return if (tocAction != null) {
            return toLoadParams(context)

        } else {
            toShowParams(context)
        }
    }

    /**
     * Gathers optional fields through chainable setters that each return this; loadPlaceId is the
     * only required value. Public getters with private setters let AdStatisticBean's constructor
     * read the fields while only the set methods change them.
     */
    class Builder(
        val loadPlaceId: Int
    ) {
        var timeGap: Long? = null
            private set
        var tocAction: Int? = null
            private set
        var platform: Int? = null
            private set
        var subPlatform: String? = null
            private set
        var value: Double? = null
            private set
        var action: AdAction? = null
            private set
        var cache: Boolean? = null
            private set
        var showPlaceId: Int? = null
            private set
        var adUnitId: String? = null
            private set
        var tag: String? = null
            private set
        private var uvTag: String? = null
        var coldLaunch: Boolean? = null
            private set
        var cacheCheckPosition: Int? = null
            private set
        var type: String? = null
            private set

        /**
         * Stores the milliseconds elapsed from startLoadTime to now, e.g. a start of 1000 and a
         * clock of 1500 give 500. A null start leaves any earlier timeGap untouched.
         */
        fun setTimeGapSince(startLoadTime: Long?): Builder {
            if (startLoadTime != null) {
                this.timeGap = System.currentTimeMillis() - startLoadTime
            }
            return this
        }

        fun setTimeGap(gapTime: Long?): Builder {
            this.timeGap = gapTime
            return this
        }

        fun setUvTag(uvTag: String?): Builder {
            this.uvTag = uvTag
            return this
        }

        fun setTocAction(tocAction: Int): Builder {
            this.tocAction = tocAction
            return this
        }

        /**
         * 设置平台
         * */
        fun setPlatform(platform: Int?): Builder {
            this.platform = platform
            return this
        }

        /**
         * 设置子平台
         * */
        fun setSubPlatform(subPlatform: String?): Builder {
            this.subPlatform = subPlatform
            return this
        }

        /**
         * 设置价格
         * */
        fun setValue(value: Double): Builder {
            this.value = value
            return this
        }

        /**
         * 设置事件
         * */
        fun setAction(action: AdAction): Builder {
            this.action = action
            return this
        }

        /**
         * 设置是否为缓存
         * */
        fun setCache(cache: Boolean?): Builder {
            this.cache = cache
            return this
        }

        fun setShowPlaceId(placeId: Int): Builder {
            this.showPlaceId = placeId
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


        fun setColdLaunch(coldLaunch: Boolean?): Builder {
            this.coldLaunch = coldLaunch
            return this

        }


        /**
         * 设置当前广告的检查次数
         * */
        fun setCacheCheckPosition(cacheCheckPosition: Int?): Builder {
            this.cacheCheckPosition = cacheCheckPosition
            return this
        }

        /**
         * Conditions are checked in order and the first true one wins. Inactive beats vip, and vip
         * beats the gdpr case, so isVip true with isGdprPrivacy false still yields "vip".
         */
        fun setTypeByState(
            isInActivate: Boolean, isVip: Boolean,
            isGdprPrivacy: Boolean
        ): Builder {
            this.type = when{
                isInActivate -> "未激活"
                isVip -> "vip"
                !isGdprPrivacy -> "gdpr"
                else -> {
                    "可正常展示"
                }
            }
            return this
        }
        fun build(): AdStatisticBean {
            return AdStatisticBean(this)
        }
    }

    override fun toString(): String {
        // Labels the action with a key that tells the subtype apart, falls back to tocAction, and
        // gives nothing when both are absent; type is not included in the string.
        val actionStr = when (action) {
            is AdEventType -> "action=${action.label}"
            is AdCheckEvent -> "adAction=${action.label}"
            else -> tocAction?.let {
                "tocAction=$it"
            } ?: ""
        }
        return "AdStatisticBean($actionStr, loadPlaceId=$loadPlaceId, " +
                "showPlaceId=$showPlaceId, cache=$cache, time=$timeGap, value=$value, " +
                "platform=$platform, subPlatform=$subPlatform, adUnitId=$adUnitId, " +
                "tag=$tag, uvTag=$uvTag, coldLaunch=$coldLaunch, foreground=$foreground," +
                " cacheCheckPosition=$cacheCheckPosition)"
    }


    companion object Labels {
        /**
         * Uses the same code-to-name table as toShowParams. Null gives an empty string and unknown
         * codes give their decimal text.
         */
        fun platformName(platform: Int?) = when (platform) {
            9 -> "AdMob"
            58 -> "Smaato"
            102 -> "TopOn"
            104 -> "AppLovinMax"
            107 -> "Unity"
            9999 -> "Api"
            else -> platform?.toString() ?: ""
        }

        /**
         * Unknown or null place ids give an empty string; places 8 and 13 share one label.
         */
        fun placeName(placeId: Int?) = when (placeId) {
            1 -> "主界面插屏"
            2 -> "应用插屏"
            3 -> "快捷方式插屏"
            8 -> "home插屏"
            13 -> "home插屏"
            12 -> "激励视频"
            5 -> "NativeBanner"
            9 -> "NativeIcon"
            10 -> "主界面Banner"
            11 -> "启动应用Banner"
            else -> ""
        }

        /**
         * 把广告位转换为上报用的 ad_position 值
         */
        fun tocActionFor(placeId: Int?) = when (placeId) {
            // Returns Int codes for mapped places but an empty String otherwise, so callers
            // receive a mixed type. Places 8 and 13 both map to 6, and 3 maps to 4.
            1 -> 1
            2 -> 2
            3 -> 4
            8 -> 6
            13 -> 6
            14 -> 7
            else -> ""
        }

        /**
         * Returns the label of the first PlaceFilter check that accepts the id, tried in this
         * order, or an empty string when none does.
         */
        fun adTypeName(placeId: Int) = when {
            PlaceFilter.isInPrimaryOr8(placeId) -> {
                "插屏广告"
            }
            PlaceFilter.isInSecondary(placeId) -> {
                "信息流广告"
            }
            PlaceFilter.isInTertiary(placeId) -> {
                "Banner广告"
            }
            PlaceFilter.isSingleId12(placeId) -> {
                "激励视频广告"
            }
            else -> ""
        }
    }

}
