/*
 * Handles a VIP response by always stamping last_time_request_local_vip, which throttles
 * requestLocalVipIfExpired. On success it captures the old flags and VIP state, saves the new
 * flags and calls onSuccess. When the VIP state flips, it refreshes device state and, for action 1
 * only, reports lost rights. On failure the error code is the server's for action 4 and 3
 * otherwise.
 */
package com.galtenor.app.util

import android.content.Context
import com.galtenor.kxqp.model.LocalVip
import com.galtenor.kxqp.model.ResponseData
import md.c_2
import prefs.PrefsUtil

class VipSuccessCallback(private val context: Context, private val callback: VipRequester.VipCallback?, private val action: Int) : c_2<ResponseData<LocalVip>> {
    override fun accept(value: ResponseData<LocalVip>) {
        onResponse(value)
    }

    private fun onResponse(responseData: ResponseData<LocalVip>) {
        PrefsUtil.putLong(
                context,
                "user_info",
                "last_time_request_local_vip",
                System.currentTimeMillis()
        )
        if (responseData.isSuccess()) {
            val oldFlags = LocalVipUtil.getVipStatus(context)
            val wasVip = DeviceUtil.isVipActive(context)
            val flags = VipRequester.getRightsFlags(responseData.data)
            DeviceUtil.logTrace(context, "LocalVipUtil", "requestLocalVip onSuccess before:")
            LocalVipUtil.saveVipFlags(context, flags)
            val isVip = DeviceUtil.isVipActive(context)
            DeviceUtil.logTrace(context, "LocalVipUtil", "requestLocalVip onSuccess after:")
            callback?.onSuccess()
            if (wasVip != isVip) {
                DeviceUtil.refreshVipState(context)
                // Requires VIP to have turned off and isRightGained(old, new) to report some right
                // that is now missing.
                if (action == 1 && callback != null && !isVip && VipRequester.isRightGained(oldFlags, flags)) {
                    callback.onRightsUnavailable()
                }
            }
        } else {
            val errorCode = if (action == 4) responseData.code else 3
            callback?.onError(errorCode)
        }
    }
}
