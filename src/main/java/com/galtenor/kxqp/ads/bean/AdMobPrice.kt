package com.galtenor.kxqp.ads.bean

import com.google.gson.annotations.SerializedName as c_2

/**
 * <p>描叙:admob渠道广告价格集合</p>
 */
data class AdMobPrice(@c_2("show_count") val showCount: Int = 0, @c_2("price_list") val priceList: MutableList<Double>)
