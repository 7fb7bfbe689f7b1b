/*
 * Builds, caches and persists per-placement lists of ParallelAdBean bidding entries, and reports
 * how API-served ads fared. getCacheParallelAdBeanList serves a placement's list from an in-memory
 * map. On first use it fills that map from the JSON kept in the "ad_sdk_cache" preferences or,
 * when that yields nothing, from placeholder beans priced by placeholderPrice.
 * saveSdkParallelAdBeanList overwrites both the map and the preferences. queryInterstitialAd
 * starts one caching AdSocketClient request per supported placement for a new user, and
 * setAdLastWin keeps a day of winning bids per tag under "ad_last_win".
 */
package com.galtenor.kxqp.ads.parallel

import android.content.Context
import com.galtenor.kxqp.ads.bean.ParallelAdBean
import com.galtenor.kxqp.ads.util.AdManager
import com.galtenor.kxqp.ads.util.NewAdConfigUtil
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.FeatureFlags
import com.galtenor.kxqp.util.JsonUtils
import app.prefs.SpManager
import ad.cache.AdStatisticTracker
import ads.AdSwitches
import ads.AdUnitIds
import app.ads.model.PreloadedAd
import app.util.text.launchInScope
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import app.ads.model.PreAdConfig
import app.util.text.orDefault
import app.util.text.orEmptyList
import region.CountryCodes
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

object AdSocketClientProxy {
    private val sdkPlatforms = listOf(9, 102, 107)
    private val noPlatforms = emptyList<Int>()

    /**
     * A null type marks a config without a tier; placeholderPrice then takes its else branch.
     */
    data class PlatformConfig(val platform: Int, val type: Int? = null)

    /**
     * 每个平台对应 type 1~3 三个梯队
     */
    private val platformConfigs by lazy {
        listOf(
            PlatformConfig(9, 1),
            PlatformConfig(9, 2),
            PlatformConfig(9, 3),
            PlatformConfig(102, 1),
            PlatformConfig(102, 2),
            PlatformConfig(102, 3),
        )
    }

    /**
     * 广告是否有效：返回成功、有出价且素材不为空。
     */
    private fun ParallelAdBean.isValid(): Boolean {
        // Needs responseCode 1, a positive price and a non-null apiBean with material: image or
        // icon for adType 1, video for adType 3. Any other adType fails, and a null apiBean falls
        // to orDefault(false).
        return responseCode == 1 && price > 0 && (apiBean
                ?.let { (it.adType == 1 && (it.image != "" || it.icon != "")) || (it.adType == 3 && it.video != "") })
            .orDefault(false)
    }

    /**
     * Placeholder bid per platform and tier. Price mode on a primary placement, platform 102, type
     * 2 gives 2,500,000; a null type gives 1,000,000. Outside price mode, platform 9 gets 10,000
     * and every other platform -1.0, which isValid's price > 0 check never accepts.
     */
    private fun placeholderPrice(placeId: Int, config: PlatformConfig): Double {
        return if (FeatureFlags.isPriceMode()) {
            if (AdSwitches.isInPrimary(placeId)) {
                when (config.type) {
                    1 -> if (config.platform == 9) 4_000_000.0 else 3_500_000.0
                    2 -> if (config.platform == 9) 3_000_000.0 else 2_500_000.0
                    3 -> if (config.platform == 9) 2_000_000.0 else 1_500_000.0
                    else -> 1_000_000.0
                }
            } else {
                if (config.platform == 9) 1_000_000.0 else -1.0
            }
        } else {
            if (config.platform == 9) 10_000.0 else -1.0
        }
    }

    fun apiAdStatistic(
        context: Context,
        preAdConfig: PreAdConfig,
        parallelAdBean: ParallelAdBean,
    ) {
        // Only placements in the fixed set are reported; all others return without tracking
        // anything.
        if (!AdSwitches.isInFixedSetBoxed(preAdConfig.placeId)) {
            return
        }
        launchInScope {
            val adConfig = PreloadedAd(preAdConfig, parallelAdBean)
            // Action 20 is sent for every response, then exactly one of 21 (valid, carrying price
            // and start time) or 22 (invalid, start time only).
            AdStatisticTracker.track(context, adConfig.buildWithTocAction(20).build())
            if (parallelAdBean.isValid()) {
                AdStatisticTracker.track(
                    context,
                    adConfig.buildWithTocAction(21)
                        .setValue(parallelAdBean.price)
                        .setStartTime(preAdConfig.startActionTime)
                        .build()
                )
            } else {
                AdStatisticTracker.track(
                    context,
                    adConfig.buildWithTocAction(22)
                        .setStartTime(preAdConfig.startActionTime)
                        .build()
                )
            }
        }
    }

    fun selectValidAd(apiParallelAdBeanList: MutableList<ParallelAdBean>): ParallelAdBean? =
        if (apiParallelAdBeanList.isEmpty()) {
            null
        } else {
            // Picks uniformly among valid beans; null when the list is empty or none pass isValid.
            apiParallelAdBeanList.filter { it.isValid() }.randomOrNull()
        }

    /**
     * bs must hold exactly 8 bytes: more overflow the put, and fewer leave under 8 readable after
     * flip(), so reading the long throws. Bytes are read big-endian, matching lengthToBytes.
     */
    fun bytesToLong(bs: ByteArray): Long =
        ByteBuffer.allocate(8).apply {
            put(bs, 0, bs.size)
            flip()
        }.long

    fun getLastWinPlatformAdName(placeId: Int): String? {
        // Returns the raw JSON list that setAdLastWin writes under the same key, not a single
        // name.
        return SpManager.getSpString(DataStore.appContext, "ad_last_win", placeId.toString(), "")
    }

    private val cache = ConcurrentHashMap<Int, List<ParallelAdBean>>()

    fun getCacheParallelAdBeanList(context: Context, placeId: Int): List<ParallelAdBean> {
        // getOrPut on a ConcurrentMap may run the loader more than once under contention, but only
        // the first stored list is kept. Once stored, even an empty list, preferences are not read
        // again for that placement.
        val parallelAdBeanList = cache.getOrPut(placeId) {
            val cache: List<ParallelAdBean>? = try {
                JsonUtils.getExclusionGson().fromJson<List<ParallelAdBean>>(
                    SpManager.getSpString(context, "ad_sdk_cache", placeId.toString(), ""),
                    object : TypeToken<List<ParallelAdBean>>() {}.type
                )
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                null
            }
            (cache ?: emptyList<ParallelAdBean>()).filterNotNull().ifEmpty { createParallelAdBeans(context, placeId) }
        }
        // Hands out copy() results so callers setting fields on them don't change the cached
        // beans.
        return parallelAdBeanList.map { it.copy() }
    }

    fun lengthToBytes(length: Long): ByteArray {
        // ByteBuffer defaults to big-endian, so 1L becomes seven zero bytes followed by 1.
        return ByteBuffer.allocate(8).putLong(length).array()
    }

    fun scenePositionOf(placeId: Int): Pair<String, String> {
        return when (placeId) {
            1 -> "splash" to "main"
            2 -> "splash" to "app"
            3 -> "splash" to "short"
            5 -> "banner" to "main"
            8 -> "splash" to "cache"
            9 -> "banner" to "icon"
            10 -> "banner" to "cache"
            11 -> "banner" to "cache"
            12 -> "video" to "cache"
            13 -> "splash" to "home"
            14 -> "splash" to "pool"
            else -> "" to ""
        }
    }

    /**
     * Ids 10 and 11 both give "banner_cache", and unknown ids give "_".
     */
    fun cacheKey(placeId: Int) = scenePositionOf(placeId).run { "${first}_${second}" }

    /**
     * The caller's list object itself is stored in memory, while preferences get its JSON as of
     * this call.
     */
    fun saveSdkParallelAdBeanList(placeId: Int, parallelAdBeanList: MutableList<ParallelAdBean>) {
        cache[placeId] = parallelAdBeanList
        SpManager.putSpString(
            DataStore.appContext, "ad_sdk_cache",
            placeId.toString(),
            JsonUtils.getExclusionGson().toJson(
                parallelAdBeanList,
                object : TypeToken<MutableList<ParallelAdBean>>() {}.type
            )
        )
    }

    private fun createParallelAdBeans(context: Context, placeId: Int): List<ParallelAdBean> {
        // Placements 10 and 11 get no placeholders. Tiered configs are used in price or price-alt
        // mode on primary placements. In price-alt mode without price mode, placeholderPrice still
        // prices platform 9 at 10,000 and 102 at -1.0.
        val platformConfigs = if (placeId in listOf(10, 11)) {
            emptyList()
        } else if ((FeatureFlags.isPriceMode() || FeatureFlags.isPriceAltMode())
            && AdSwitches.isInPrimary(placeId)
        ) {
            this.platformConfigs
        } else {
            listOf(9, 102).map { PlatformConfig(it) }
        }

        val filteredConfigs = if (CountryCodes.isRussia(context)) {
            // AdMob serves no ads in Russia, so it gets no platform-9 placeholders.
            platformConfigs.filterNot { it.platform == 9 }
        } else {
            platformConfigs
        }

        return filteredConfigs.map { config ->
            ParallelAdBean().apply {
                platform = config.platform
                outTime = AdManager.getRefreshDelay(context, placeId)
                price = placeholderPrice(placeId, config)
                adUnitId = AdUnitIds.getAdUnit(config.platform, placeId)
                tag = "L1"
            }
        }
    }

    fun queryInterstitialAd(context: Context) {
        // Only placements with a non-empty configs list get a cache request.
        NewAdConfigUtil.getSupportList().filter { it.configs.isNotEmpty() }
            .forEach { adDetail ->
                val placeId = adDetail.id
                val key = placeId.toString()
                if (SpManager.getSpBoolean(context, "ad_new_user_cache", key, true)) {
                    // The flag is cleared before launching, so repeat calls made while a request
                    // runs don't start a second one.
                    SpManager.putSpBoolean(context, "ad_new_user_cache", key, false)
                    launchInScope {
                        val preAdConfig = PreAdConfig(adDetail.id)
                        val scenePosition = scenePositionOf(preAdConfig.placeId)
                        // The cache request saves the sdk configs it receives (saveSdkParallelAdBeanList).
                        val cacheRequest = AdSocketClient().apply {
                            this.adType = scenePosition.first
                            this.adPosition = scenePosition.second
                            this.placeId = preAdConfig.placeId
                            this.preAdConfig = preAdConfig
                            // cacheConfig marks this as a cache request.
                            this.cacheConfig = true
                            this.clientAdTag = DataStore.nonAdPackageName.value
                        }
                        val connect = cacheRequest.connect(context)
                        // 连接失败时恢复标记，下次可重试
                        if (!connect) {
                            SpManager.putSpBoolean(context, "ad_new_user_cache", key, true)
                        }
                    }
                }
            }
    }

    fun parseParallelAdBean(jsonObject: JsonObject): ParallelAdBean? {
        return try {
            // Gson reports malformed or mismatched JSON as JsonSyntaxException; that yields null.
            JsonUtils.getExclusionGson().fromJson(jsonObject, ParallelAdBean::class.java)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        }
    }

    fun setAdLastWin(placeId: Int, parallelAdBean: ParallelAdBean) {
        try {
            val jsonStr = SpManager.getSpString(DataStore.appContext, "ad_last_win", placeId.toString(), "")
            val history: MutableList<LastWin> =
                try {
                    // Gson returns null for an empty string, so a missing entry becomes an empty
                    // history via orEmptyList.
                    JsonUtils.getGson().fromJson<List<LastWin>>(
                        jsonStr,
                        object : TypeToken<List<LastWin>>() {}.type
                    )
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    null
                }.orEmptyList().toMutableList()

            // One entry per tag: a win with an existing tag replaces that entry, and a new tag is
            // appended.
            val index = history.indexOfFirst { it.tag == parallelAdBean.tag }
            val item = LastWin(
                adPlat = parallelAdBean.platform,
                adId = parallelAdBean.adUnitId.orDefault(""),
                price = parallelAdBean.price.roundToInt(),
                time = System.currentTimeMillis() / 1000L,
                tag = parallelAdBean.tag
            )
            if (index != -1) {
                history[index] = item
            } else {
                history.add(item)
            }

            // 只保留一天内的记录
            val filtered = history.filter {
                // time is in seconds, so an entry from 25 hours ago (90,000,000 ms > 86,400,000)
                // is dropped. The new item is always under a second old and is always kept.
                System.currentTimeMillis() - it.time * 1000L < TimeUnit.DAYS.toMillis(1)
            }

            SpManager.putSpString(
                DataStore.appContext, "ad_last_win",
                placeId.toString(),
                JsonUtils.getGson().toJson(
                    filtered,
                    object : TypeToken<List<LastWin>>() {}.type
                )
            )
        } catch (e: Exception) {
            // Any failure is only printed; the stored history then stays as it was.
            e.printStackTrace()
        }
    }

    data class LastWin(
        @SerializedName("adPlat") val adPlat: Int,
        @SerializedName("adId") val adId: String,
        @SerializedName("price") val price: Int,
        @SerializedName("time") val time: Long,
        @SerializedName("tag") val tag: String
    )

}
