package com.galtenor.kxqp.ads.util

import android.content.Context
import ad.cache.AdFactoryResolver
import ads.AdSwitches
import app.net.api.ApiClient
import com.galtenor.kxqp.util.CommonParamsUtil
import org.json.JSONArray
import org.json.JSONObject

/**
 * The per-place ad settings that come from the server (switches, intervals, timeouts; kept by
 * [AdManager]) and the ad networks this client can load, which the ad socket announces.
 */
object NewAdConfigUtil {

    /** The sdk networks that load full-screen and native ads: AdMob, TopOn, Unity, AppLovin MAX. */
    private val sdkPlatforms = listOf(9, 102, 107, 104)

    /** The networks whose configs bid on price against each other. */
    private val biddingPlatforms = listOf(9, 102)

    /** One place and the networks it may load from. */
    data class AdDetail(val id: Int, val configs: List<Int>)

    /** Asks the server for the ad settings of every place and keeps them. */
    fun fetchAdConfig(context: Context) {
        val appContext = context.applicationContext ?: context
        val params = JSONObject(CommonParamsUtil.buildCommonParams(appContext))
        ApiClient.getDefaultService().getAdFrequency(params)?.subscribe({ response ->
            response?.data?.let { AdManager.saveConfigList(appContext, it.filterNotNull()) }
        }, { it.printStackTrace() })
    }

    /** The places with an sdk network (the banners have none here: they come from the cache). */
    fun getSupportList(): List<AdDetail> {
        return listOf(1, 2, 3, 5, 8, 9, 12, 13, 14).map { placeId ->
            AdDetail(placeId, if (AdSwitches.isInTertiary(placeId)) emptyList() else supportedPlatforms())
        }
    }

    fun getSupportAdPlat(placeId: Int): JSONArray {
        val platforms = if (AdSwitches.isInFixedSetBoxed(placeId)) supportedPlatforms() + AdFactoryResolver.API_AD_TYPE
        else supportedPlatforms()
        return JSONArray(platforms)
    }

    fun getSupportBiddingPlat(): JSONArray = JSONArray(biddingPlatforms.filter { it in supportedPlatforms() })

    /** The sdk networks that this build has a factory for. */
    private fun supportedPlatforms(): List<Int> = sdkPlatforms.filter { AdFactoryResolver.getFactoryByType(it) != null }
}
