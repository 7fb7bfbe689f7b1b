/*
 * Handles a login response: for renewals it acts on the server's login status, then saves the
 * response to VipPrefs and compares VIP status before and after the save to decide whether to
 * notify.
 */
package com.galtenor.kxqp.util

import android.content.Context
import callback.LoginCallback
import com.galtenor.kxqp.model.LoginResponse
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.top.R
import io.reactivex.functions.Consumer
import app.manager.ToastHelper
import app.prefs.SpManager
import app.meldara.VipPrefs

internal class ZmLoginSuccessCallback(
    private val type: Int,
    private val context: Context,
    private val callback: LoginCallback?) : Consumer<ResponseData<LoginResponse>> {

    override fun accept(loginResponseResponseData: ResponseData<LoginResponse>) {
        onLoginSuccess(loginResponseResponseData)
    }

    private fun onLoginSuccess(loginResponseResponseData: ResponseData<LoginResponse>) {
        // onFinished below runs for every response; an unsuccessful one changes nothing else.
        if (loginResponseResponseData.isSuccess) {
            if (type == 2) { // 续订
                // Status 1 and status 2 both reset the purchase state, and other values do nothing
                // here. In every case the response is still saved below.
                when (loginResponseResponseData.data.loginStatus) {
                    1 -> { // 重新登录
                        PurchaseManager.resetPurchaseState(context)
                        callback?.onReLoginRequired()
                    }
                    2 -> { // 账号已被删除
                        PurchaseManager.resetPurchaseState(context)
                        ToastHelper.showToastResId(context, R.string.account_has_been_deleted)
                        callback?.onAccountDeleted()
                    }
                }
            }
            val vipStatus = VipStatus

            // Read before saving, so that a change caused by this response can be detected.
            val oldProUser: Boolean = vipStatus.isVipBlocked(context)
            vipStatus.logVipStatus(context, "ZMLoginNetUtil", "zmLogin onSuccess before:")
            val vipPrefs = VipPrefs

            vipPrefs.saveLoginResponse(context, loginResponseResponseData.data)
            vipStatus.logVipStatus(context, "ZMLoginNetUtil", "zmLogin onSuccess after:")
            // 通知VIP状态变化
            val newProUser: Boolean = vipStatus.isVipBlocked(context)
            // Notifies only on a change; onVipChanged fires only when isVipBlocked turns from true
            // to false.
            if (oldProUser != newProUser) {
                vipStatus.notifyVipUpdate(context)
                if (!newProUser) {
                    callback?.onVipChanged()
                }
            }

            // Records when the last successful login response arrived.
            SpManager.putSpLong(
                context,
                "pay_config",
                "last_request_login_time",
                System.currentTimeMillis()
            )
        }
        callback?.onFinished()
    }
}
