/*
 * Sends the login request on an IO thread. sendLoginRequest builds a JSON body from the email, the
 * purchase token and a type, then subscribes ZmLoginSuccessCallback and ZmLoginErrorCallback,
 * which report back through the LoginCallback.
 */
package com.galtenor.kxqp.util

import android.content.Context
import app.net.api.ApiClient
import callback.LoginCallback
import app.util.text.subscribeSafely
import org.json.JSONObject
import app.meldara.VipPrefs

/**
 * 用户登录功能
 */
object ZmLoginRequester {
    fun login(
        context: Context,
        gmail: String?,
        purchaseToken: String?,
        callback: LoginCallback?,
    ) {
        AsyncExecutor.executeIo { sendLoginRequest(context, gmail, purchaseToken, callback) }
    }

    private fun sendLoginRequest(
        context: Context,
        gmail: String?,
        purchaseToken: String?,
        callback: LoginCallback?,
    ) {
        val vipPrefs = VipPrefs
        // Type 2 marks an auto-renewing subscription and 1 anything else; the same value goes to
        // the success callback, which checks login status only for type 2.
        val type = if (vipPrefs.isAutoRenew(context)) 2 else 1
        //{"gmail":"user@mail.example", "purchaseToken":"token","type":1}
        val jo = JSONObject()
        try {
            jo.put("gmail", gmail)
            jo.put("purchaseToken", purchaseToken)
            jo.put("type", type)
        } catch (e: Exception) {
            e.printStackTrace()
            // If building the body fails, no request is sent and the callback is never called.
            return
        }
        val request = ApiClient.getQService().zmLogin(jo)
        request.subscribeSafely(
            ZmLoginSuccessCallback(type, context, callback),
            ZmLoginErrorCallback(callback)
        )
    }
}
