/*
 * Prices preloaded ads for users in a price test group by blending an eCPM table with recent paid
 * revenues recorded per key, where a key is the ad unit id plus the show place. onAdPaid records
 * each revenue into a map holding a count and a short price list, then persists it as JSON.
 * applyPriceFilter and computePrice read that map before a show. ecpmMap is loaded from storage at
 * init and can be replaced whole by queryEcpmInfo. The price map is only touched under lock, while
 * ecpmMap is volatile and swapped as a single reference.
 */
package com.galtenor.kxqp.ads.util

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import com.galtenor.kxqp.ads.bean.AdMobPrice
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.AbTestHelper
import com.galtenor.kxqp.util.JsonUtils
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import ads.base.BaseAdFactory
import ads.config.AdUnitConfigs
import ad.cache.MoneyUtil
import ads.AdSwitches
import abtest.PriceInfo
import app.ads.model.AdRevenue
import app.ads.model.PreloadedAd
import kotlinx.coroutines.flow.first
import app.util.text.addWithLimit
import app.util.text.launchInScope
import app.util.text.runSuspend
import app.util.text.subscribeSafely
import version.CountryUtil
import app.net.api.ApiClient
import datastore.DataStoreManager

object AdMobPriceUtil {
    private val lock = Any()
    private val priceKey = stringPreferencesKey("admob_price")
    private val ecpmKey = stringPreferencesKey("admob_ecpm")
    /**
     * Evaluated once when the object initializes, so every public entry point gates on the same
     * value for the life of the process.
     */
    private val priceTestGroup = AbTestHelper.isFr2()
    /**
     * Keys have the form "adUnitId#showPlaceId", built by buildCacheKey.
     */
    private val cacheAdMobPriceMap: MutableMap<String, AdMobPrice>
    @Volatile
    private var ecpmMap: Map<String, Map<String, List<Double>>>

    init {
        // runSuspend makes object initialization wait on the stored value; malformed JSON is
        // caught, and any null result becomes an empty map.
        val priceStr = runSuspend { DataStoreManager.getString(priceKey).first() ?: "" }
        cacheAdMobPriceMap = try {
            JsonUtils.getGson().fromJson<MutableMap<String, AdMobPrice>>(priceStr, object : TypeToken<Map<String, AdMobPrice>>() {}.type)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        } ?: hashMapOf()

        val ecpmMapStr = runSuspend { DataStoreManager.getString(ecpmKey).first() ?: "" }
        ecpmMap = try {
            JsonUtils.getGson().fromJson<Map<String, Map<String, List<Double>>>>(ecpmMapStr, object : TypeToken<Map<String, Map<String, List<Double>>>>() {}.type)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        } ?: emptyMap()
    }

    private fun getCachePrice(adUnitId: String, showPlaceId: Int, showCount: Int): Double {
        // Looks up by ad unit, then place name, then showCount as a list index, so showCount 2
        // reads the third entry; a missing level or an index past the list end gives 0.0.
        return ecpmMap.get(adUnitId)?.get(getPlaceName(showPlaceId))?.getOrNull(showCount) ?: 0.0
    }

    private fun getCachedCount(key: String): Int {
        return synchronized(lock) {
            cacheAdMobPriceMap[key]?.showCount ?: 0
        }
    }

    private fun buildPaidLog(adConfig: PreloadedAd, paidInfo: AdRevenue) = "onAdPaid: priceTestGroup=${priceTestGroup}, platform=${adConfig.adType}, adUnitId=${adConfig.adUnitId}, paidInfo=${paidInfo}"

    /**
     * 每次拉取广告成功之后的加权平均ecpm
     */
    fun onAdPaid(adConfig: PreloadedAd, paidInfo: AdRevenue) {
        // Only supported platforms shown at primary places are recorded, matching the places
        // applyPriceFilter prices.
        if (!priceTestGroup) return
        if (!BaseAdFactory.isSupportedPlatform(adConfig.adType)) return
        if (!AdSwitches.isInPrimary(adConfig.showPlaceId)) return
        savePrice(buildCacheKeyFromConfig(adConfig), paidInfo.revenue)
    }

    private fun savePrice(key: String, price: Double) {
        synchronized(lock) {
            val cachePrice = cacheAdMobPriceMap[key]
            val priceList = cachePrice?.priceList ?: mutableListOf()
            // The list is capped at 3 entries, the most that getRecentAverage ever reads.
            priceList.addWithLimit(price, 3)
            // showCount grows by one per paid event, and computePrice switches formulas once it
            // reaches 5.
            cacheAdMobPriceMap[key] = AdMobPrice(showCount = (cachePrice?.showCount ?: 0) + 1, priceList)
            saveCache()
        }
    }

    private fun saveCache() {
        // The JSON is built under lock so the asynchronous write never serializes the map while
        // another thread changes it; the lock is reentrant, so the call from savePrice does not
        // block.
        val saveJson = synchronized(lock) {
            JsonUtils.toJsonString(cacheAdMobPriceMap)
        }
        launchInScope {
            // Written under the same key that init reads, so recorded prices survive a restart.
            DataStoreManager.saveString(priceKey.name, saveJson)
        }
    }

    private fun buildCacheKeyFromConfig(adConfig: PreloadedAd) = buildCacheKey(adUnitId = adConfig.adUnitId, adConfig.showPlaceId)

    private fun buildCacheKey(adUnitId: String, showPlaceId: Int) = "$adUnitId#$showPlaceId"

    fun keepOriginPrice(originPrice: Double): Double {
        return originPrice
    }

    private fun buildRandomLog() = "getAdmobRandomPrice: "

    private fun buildUpdateLog(showPlaceId: Int) = "updateCachePrice: priceTestGroup = ${priceTestGroup} showPlaceId = ${showPlaceId}"

    /**
     * 每次展示广告之前重新设置价格
     */
    fun applyPriceFilter(adConfigs: Set<PreloadedAd>, showPlaceId: Int): Set<PreloadedAd> {
        // In these early-return cases the set is returned as is, with no prices changed.
        if (!priceTestGroup) return adConfigs
        if (!AdSwitches.isInPrimary(showPlaceId)) return adConfigs
        if (adConfigs.isEmpty()) return adConfigs
        //按平台筛选
        val admobConfigs = adConfigs.filter { BaseAdFactory.isSupportedPlatform(it.adType) }
        //对平台的每个广告进行筛选
        admobConfigs.groupBy { it.adUnitId }.forEach {
            // The earliest loaded ad of each unit is the only one priced; a group with no element
            // skips the unit.
            val selectedAd = it.value.minByOrNull { bean -> bean.loadStateHolder.loadedTime } ?: return@forEach
            //计算第一个加载完成广告的单价
            val price = computePrice(selectedAd, showPlaceId)
            selectedAd.priceInfo = price
            if (price.price > 0) {
                //对当前占位的每个广告设置价格，获取到价格的广告将其他价格设置为0
                it.value.forEach { adConfig ->
                    adConfig.configPrice = if (adConfig === selectedAd) {
                        // Siblings of the selected ad get 0.0, so the selected ad is the one that
                        // carries the computed price for this unit.
                        price.price
                    } else {
                        //其他没获取到的广告，总是展示最低价（总是要比这个高才会展示）
                        0.0
                    }
                }
            } else {
                // Without a computed price, every ad falls back to the price from its
                // parallelAdBean.
                it.value.forEach { adConfig ->
                    adConfig.configPrice = adConfig.parallelAdBean.price
                }
            }
        }
        // Ads are changed in place, and the same set is returned; unsupported platforms keep their
        // earlier configPrice.
        return adConfigs
    }

    /**
     * 三种价格取值逻辑：
     * 1.从接口获取到的ecpm
     * 2.本地已有的key级别广告单价缓存
     * 3.DataStore配置的兜底单价
     *
     * 展示次数 < 5 次时结合接口（或DataStore配置）单价与本地缓存单价，否则使用本地近几次单价的平均值
     */
    fun computePrice(adConfig: PreloadedAd, showPlaceId: Int): PriceInfo {
        // 获取全局唯一的广告位ID
        val key = buildCacheKey(adUnitId = adConfig.adUnitId, showPlaceId)
        //获取当前的曝光次数
        val showCount = getCachedCount(key)
        var configPrice: Double? = null
        var newestPrice: Double? = null
        // Example: showCount 2 with a table value of 0.5 gives configPrice 50; if the last stored
        // price is 40, the result is 0.8*50 + 0.18*40 = 47.2. With no table value and a
        // three-price average of 30, the result is 0.9*30 = 27.
        val price = if (showCount < 5) {
            configPrice = if (ecpmMap.isNotEmpty()) {
                getCachePrice(adUnitId = adConfig.adUnitId, showPlaceId = showPlaceId, showCount = showCount)
            } else {
                //使用DataStore配置的eCPM
                getDataStorePrice(adUnitId = adConfig.adUnitId, showPlaceId = showPlaceId, showCount = showCount)
            } * 100
            // A positive configPrice blends with only the latest price; otherwise the average of
            // up to three prices is used. An empty list gives 0, and then configPrice stands
            // alone.
            newestPrice = configPrice.takeIf { it > 0 }?.let { getRecentAverage(key, 1, showPlaceId) } ?: getRecentAverage(key, 3, showPlaceId)
            if (configPrice > 0 && newestPrice > 0) {
                (0.8 * configPrice + 0.18 * newestPrice)
            } else if (configPrice > 0) {
                configPrice
            } else if (newestPrice > 0) {
                0.9 * newestPrice
            } else {
                0.0
            }
        } else {
            // showCount 5 averages 1 price, 6 averages 2, and 7 or more average 3; this branch
            // does not multiply by 100 or blend, and it leaves configPrice and newestPrice null in
            // the returned PriceInfo.
            getRecentAverage(key, n = (showCount - 4).coerceIn(1, 3), showPlaceId)
        }
        return PriceInfo(MoneyUtil.roundValue(price), configPrice, newestPrice)
    }

    private fun buildFinalPriceLog(key: String, configPrice: Double?, newestPrice: Double?, price: Double) = "getPrice: key=${key}, configPrice=${configPrice}, newestPrice=${newestPrice}, price=$price"

    private fun getDataStorePrice(adUnitId: String, showPlaceId: Int, showCount: Int): Double {
        // The country comes from the application context, and the lookup follows the same path as
        // getCachePrice.
        return AdUnitConfigs.getConfigsForCountry(
            countryCode = CountryUtil.getCountryCode(DataStore.appContext)
        )[adUnitId]?.get(getPlaceName(showPlaceId))?.getOrNull(showCount) ?: 0.0
    }

    private fun buildPriceLog(adConfig: PreloadedAd, showPlaceId: Int, price: PriceInfo) = "getPrice: priceTestGroup=${priceTestGroup}, platform=${adConfig.adType}, adUnitId=${adConfig.adUnitId}, loadPlaceId=${adConfig.loadPlaceId}, showPlaceId=$showPlaceId, price=${price}"

    private fun buildShowCountLog(key: String, showCount: Int) = "getPrice: key=${key} showCount=$showCount"

    private fun getRecentAverage(key: String, n: Int, showPlaceId: Int): Double {
        return synchronized(lock) {
            val priceList = cacheAdMobPriceMap[key]?.priceList
            // takeLast returns the whole list when it holds fewer than n prices.
            if (priceList.isNullOrEmpty()) 0.0 else priceList.takeLast(n).average()
        }
    }

    private fun buildNewestLog(key: String) = "getNewestWithCount: key=${key}, mCacheAdMobPriceMap=${cacheAdMobPriceMap}"

    private fun buildNewestListLog(key: String, priceList: MutableList<Double>?) = "getNewestWithCount: key=${key}, priceList=${priceList}"

    private fun getPlaceName(showPlaceId: Int) = when (showPlaceId) {
        1 -> {
            "splash_main"
        }

        2 -> {
            "splash_app"
        }
        3 -> {
            "splash_short"
        }
        // Ids 8 and 13 share a name; any other id falls to the else branch.
        8,13 -> {
            "splash_home"
        }
        else -> {
            ""
        }
    }

    fun isPriceTestGroup() = priceTestGroup

    fun queryEcpmInfo(context: Context) {
        launchInScope {
            // The test-group check runs inside the launched coroutine, so callers can invoke this
            // method unconditionally.
            if (!isPriceTestGroup()) {
                return@launchInScope
            }
            ApiClient.getLogService().getEcpmInfo(CountryUtil.getCountryCode(context)).subscribeSafely(
                onNext = { responseData ->
                    if (responseData.isSuccess()) {
                        val data = responseData.data
                        // The map is replaced and persisted only on a successful, non-null
                        // response that differs from the current one; errors are ignored, and the
                        // old map stays in use.
                        if (data != null && data != ecpmMap) {
                            ecpmMap = data
                            launchInScope {
                                DataStoreManager.saveString(ecpmKey.name, JsonUtils.toJsonString(data))
                            }
                        }
                    }
                },
                onError = { }
            )
        }
    }
}
