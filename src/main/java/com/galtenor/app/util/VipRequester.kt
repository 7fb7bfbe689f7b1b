/*
 * Sends VIP requests as JSON through ApiClient on a background thread, using action code 1, 2 or 4
 * depending on the entry point. Action 2 also carries the reward bean. Responses go to
 * VipSuccessCallback and stream errors to VipErrorCallback, which drive the caller's VipCallback.
 * Two helpers support the response handling: computeRightsFlags packs active rights into a
 * bitmask, and hasGainedRight compares two such masks.
 */
package com.galtenor.app.util

import vip.VipStateTracker
import android.app.Activity
import android.content.Context
import network.ApiClient
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.model.LocalVip
import com.galtenor.kxqp.model.RewardGetVipBean
import ext.RxHelper
import org.json.JSONObject
import prefs.PrefsUtil
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * 本地VIP请求服务
 */
object VipRequester {

    fun isRightGained(bStatus: Int, aStatus: Int): Boolean {
        return hasGainedRight(bStatus, aStatus)
    }

    fun getRightsFlags(vip: LocalVip): Int {
        return computeRightsFlags(vip)
    }

    interface VipCallback {
        fun onSuccess()
        fun onError(errorCode: Int)
        fun onRightsUnavailable()
    }

    /**
     * 距上次请求超过 30 分钟时重新请求本地 VIP，权益失效时回调 onExpire。
     */
    @JvmStatic
    fun requestLocalVipIfExpired(activity: Activity, onExpire: () -> Unit) {
        val lastTimeRequest: Long = PrefsUtil.getLong(
                activity,
                "user_info",
                "last_time_request_local_vip",
                0.toLong()
        )
        // abs also triggers a request when the clock has moved backwards. The default of 0 means
        // the first call always requests. The timestamp is written by VipSuccessCallback on every
        // response, including failures.
        if (abs(System.currentTimeMillis() - lastTimeRequest) > TimeUnit.MINUTES.toMillis(30)) {
            postRequest(activity, 1, null, object : VipCallback {
                override fun onSuccess() {}
                override fun onError(errorCode: Int) {}
                // Only this callback reacts; VipSuccessCallback invokes it for action 1 when VIP
                // turns inactive and some right present before is missing now.
                override fun onRightsUnavailable() {
                    VipStateTracker.reset()
                    onExpire.invoke()
                }
            })
        }
    }

    /**
     * Returns true if any of the five rights is set in bStatus and clear in aStatus.
     * VipSuccessCallback passes (old, new), so true means a right was lost. Example: b = 5 (VIP
     * and multi-open) and a = 1 drops multi-open, so the result is true.
     */
    private fun hasGainedRight(bStatus: Int, aStatus: Int): Boolean {
        if (LocalVipUtil.hasVip(bStatus) && !LocalVipUtil.hasVip(aStatus)) {
            return true
        }
        if (LocalVipUtil.hasNoAd(bStatus) && !LocalVipUtil.hasNoAd(aStatus)) {
            return true
        }
        if (LocalVipUtil.hasMultiOpen(bStatus) && !LocalVipUtil.hasMultiOpen(aStatus)) {
            return true
        }
        if (LocalVipUtil.hasSecretZone(bStatus) && !LocalVipUtil.hasSecretZone(aStatus)) {
            return true
        }
        if (LocalVipUtil.hasExtraRight(bStatus) && !LocalVipUtil.hasExtraRight(aStatus)) {
            return true
        }
        return false
    }

    fun requestLocalVipWithCallbacks(context: Context, onSuccess: () -> Unit, onFailed: () -> Unit) {
        val callback = VipCallbackAdapter(onSuccess, onFailed)
        postRequest(context, 1, null, callback)
    }

    fun requestRewardVip(context: Context, bean: RewardGetVipBean?, callback: VipCallback?) {
        postRequest(context, 2, bean, callback)
    }

    fun requestLocalVip(context: Context, callback: VipCallback?) {
        postRequest(context, 4, null, callback)
    }

    private fun postRequest(context: Context, action: Int, bean: RewardGetVipBean?, callback: VipCallback?) {
        ThreadUtil.runAsync(Runnable {
            sendVipRequest(action, bean, context, callback)
        })
    }

    // 按位记录各项权益：1 VIP，2 免广告，4 多开，8 私密空间
    private fun computeRightsFlags(localVip: LocalVip): Int {
        // Example: active vip and multiOpen give 1 or 4 = 5; null rights give 0. The vip
        // expireTime is stored even when that right is inactive.
        var flags = 0
        localVip.rights?.let { rights ->
            if (rights.vip?.isActive() == true) {
                flags = flags or 1
            }
            if (rights.noAd?.isActive() == true) {
                flags = flags or 2
            }
            if (rights.multiOpen?.isActive() == true) {
                flags = flags or 4
            }
            if (rights.secretZone?.isActive() == true) {
                flags = flags or 8
            }
            rights.vip?.let { DataStore.vipExpireTime.set(it.expireTime) }
        }
        return flags
    }

    private fun sendVipRequest(action: Int, bean: RewardGetVipBean?, context: Context, callback: VipCallback?) {
        val json = JSONObject()
        try {
            // A failure while building the JSON returns without calling any callback.
            if (action == 2) {
                json.put("reward", JsonUtil.toJsonObject(bean))
            }
            json.put("action", action)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        // Success and error outcomes are both routed to the same optional callback through the two
        // adapters.
        RxHelper.subscribe(
                ApiClient.getInstance().postJson(json),
                VipSuccessCallback(context, callback, action),
                VipErrorCallback(callback)
        )
    }

}
