/*
 * Reports an ad event to StatisticsBuilder with primary keys 141000 and the event id, plus a JSON
 * string holding position, ad platform and time gap. Logging runs on the calling thread; building
 * and uploading run inside launchMain.
 */
package com.galtenor.kxqp.ads.util

import android.content.Context
import app.util.text.isFalse
import app.util.text.isTrue
import app.util.text.launchMain
import app.util.text.toJsonObject
import com.galtenor.kxqp.util.LogUtil
import com.game.core.ui.StatisticsBuilder

/**
 * 新广告事件统计
 *
 */
object NewAdStatisticUtil {
    private const val TAG = "NewAdStatisticUtil"

    @JvmStatic
    @JvmOverloads
    fun trackEvent(context: Context, eventId: Int, placeId: Int,
                   running: Boolean? = null, timeInterval: Long? = null) {
        if (placeId == 8) { //广告位 8 不上报
            return
        }
        LogUtil.a(TAG) { buildLogMessage(eventId, placeId, running, timeInterval) }
        launchMain {
            val builder = StatisticsBuilder.create().newBean().withPriKey1(141000).withPriKey2(eventId)
            // Position combines place and the running flag: place 1 gives 1, place 2 gives 2 or 3,
            // and place 3 gives 4 or 5 for running true or false. For example, place 3 with
            // running false yields 5. Any other place gives null.
            val adPosition = when {
                placeId == 1 -> 1
                placeId == 2 && running.isTrue -> 2
                placeId == 2 && running.isFalse -> 3
                placeId == 3 && running.isTrue -> 4
                placeId == 3 && running.isFalse -> 5
                else -> null
            }
            val adType = AdConfigProvider.getAdType2(context, placeId)
            val json = mapOf(
                    "ad_position" to adPosition,
                    "platform" to adType,
                    "time_gap" to timeInterval
            ).toJsonObject()
            builder.withStringKey1(json.toString()).uploadImmediately(context)
        }
    }

    private fun buildLogMessage(eventId: Int, placeId: Int, running: Boolean?, timeInterval: Long?): String {
        return "trackEvent: eventId = $eventId placeId = $placeId running = $running timeInterval = $timeInterval"
    }
}
