package com.galtenor.kxqp.util

import android.content.Context

/**
 * Called by the start's module init for the AB position of the cross-promotion ads
 * ("关于互转广告ab的位置"). No endpoint or reader of such a position is in the program, so the fetch
 * only records the point.
 */
object AdAbPositionUtil {
    fun fetchAbPosition(context: Context) {
        logD("AdAbPositionUtil") { "fetchAbPosition: $context" }
    }
}
