/*
 * Keeps activity banner info in SharedPreferences as JSON, with an in-memory copy loaded lazily.
 * fetchBannerIfStale checks the gate and a two-hour window, then calls requestBannerInfo on an IO
 * executor. A successful response replaces both the cached object and the stored JSON only when
 * its data differs.
 */
package com.galtenor.kxqp.util

import android.content.Context
import app.manager.FeatureGate
import app.net.api.ApiClient
import app.prefs.SpManager
import app.util.text.subscribeSafely
import com.galtenor.kxqp.model.ActivityBannerInfo
import com.google.gson.reflect.TypeToken
import java.util.concurrent.TimeUnit
import kotlin.math.abs

object ActivityBannerUtil {

    private var cachedBannerInfo: ActivityBannerInfo? = null

    /**
     * When parsing gives null, the cache stays null, so the stored JSON is parsed again on the
     * next call.
     */
    private fun getActivityBannerInfo(context: Context): ActivityBannerInfo? {
        if (cachedBannerInfo == null) {
            cachedBannerInfo = JsonUtils.fromJson<ActivityBannerInfo>(getBannerJson(context), object : TypeToken<ActivityBannerInfo>() {}.type)
        }
        return cachedBannerInfo
    }

    private fun getBannerJson(context: Context): String =
        SpManager.getSpString(context, "activity_config", "activity_banner_info_json", "")

    private fun saveBannerJson(context: Context, json: String) {
        SpManager.putSpString(context, "activity_config", "activity_banner_info_json", json)
    }

    private fun requestBannerInfo(context: Context) {
        ApiClient.defaultService.queryActivityBanner().subscribeSafely(
            {
                // The time is stored for any response that reaches this callback, even one where
                // isSuccess() is false. The error callback stores nothing, so the next
                // fetchBannerIfStale call can retry.
                SpManager.putSpLong(context, "activity_config", "activity_banner_info_last_request_time", System.currentTimeMillis())
                if (it.isSuccess()) {
                    if (it.data != getActivityBannerInfo(context)) {
                        cachedBannerInfo = it.data
                        saveBannerJson(context, JsonUtils.toJsonString(it.data))
                    }
                }
            },
            {
                // 请求失败时不做处理，等待下次请求
            }
        )
    }

    /**
     * 适当的时机请求活动横幅接口，每2小时只能请求一次
     */
    fun fetchBannerIfStale(context: Context) {
        // The fetch only goes ahead when FeatureGate.isBlocked returns true.
        if (!FeatureGate.isBlocked(context)) {
            return
        }
        //每两小时才能请求一次
        val lastRequestTime = SpManager.getSpLong(
            context,
            "activity_config",
            "activity_banner_info_last_request_time",
            0L
        )
        val diff = System.currentTimeMillis() - lastRequestTime
        // A stored time of 0 means no request has been made yet, so it passes. Because abs is
        // used, a stored time up to two hours in the future also blocks the request.
        if (abs(diff) <= TimeUnit.HOURS.toMillis(2)) return
        AsyncExecutor.executeIo {
            requestBannerInfo(context)
        }
    }

}
