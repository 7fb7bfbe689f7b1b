package com.galtenor.kxqp.ads.bean

import com.google.gson.annotations.SerializedName

/**
 * <p>描叙:admob渠道广告价格集合</p>
 */
data class AdMobPrice(@SerializedName("show_count") val showCount: Int = 0, @SerializedName("price_list") val priceList: MutableList<Double>)
