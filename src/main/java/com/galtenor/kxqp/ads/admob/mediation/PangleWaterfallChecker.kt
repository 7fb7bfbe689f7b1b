/*
 * Reports whether a response Bundle names pangle under the admob_waterfall_platform key; a null
 * Bundle or a missing key yields false.
 */
package com.galtenor.kxqp.ads.admob.mediation

import android.os.Bundle

/**
 * Description: 判断 Bundle 中记录的 waterfall 平台是否为 Pangle
 */
object PangleWaterfallChecker {

    fun isPangleWaterfall(adResponseInfo: Bundle?): Boolean {
        if (adResponseInfo == null) {
            return false
        }
        val adNetworkClassName = adResponseInfo.getString("admob_waterfall_platform")
        return "pangle" == adNetworkClassName
    }
}
