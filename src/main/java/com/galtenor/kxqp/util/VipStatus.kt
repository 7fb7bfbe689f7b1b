/*
 * Exposes subscription flags and a user toggle. Each status query delegates to VipStatusNative
 * inside runCatching, so any thrown error becomes 0 or false instead of reaching the caller. The
 * toggle is a separate int stored in the private_toggle preferences.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.content.Intent
import com.galtenor.kxqp.datastore.DataStore
import app.meldara.VipPrefs

/**
 * 用户订阅状态
 */
object VipStatus {

    @JvmStatic
    fun getVipLevel(context: Context): Int {
        return runCatching { VipStatusNative.k(context) }.getOrDefault(0)
    }

    fun isVipAccess(context: Context): Boolean {
        return runCatching { VipStatusNative.b(context) }.getOrDefault(false)
    }

    fun isVipTrial(context: Context): Boolean {
        return runCatching { VipStatusNative.d(context) }.getOrDefault(false)
    }

    fun isVipExpired(context: Context): Boolean {
        return runCatching { VipStatusNative.f(context) }.getOrDefault(false)
    }

    fun isVipPurchased(context: Context): Boolean {
        return runCatching { VipStatusNative.h(context) }.getOrDefault(false)
    }

    fun isToggleOn(context: Context): Boolean {
        // A missing is_on key reads as 1, so the toggle counts as on until setToggle stores false.
        val sp = context.getSharedPreferences("private_toggle", Context.MODE_PRIVATE)
        return sp.getInt("is_on", 1) == 1
    }
    fun isVipRenewable(context: Context): Boolean {
        return runCatching { VipStatusNative.j(context) }.getOrDefault(false)
    }

    fun isVipBlocked(context: Context): Boolean {
        return runCatching { VipStatusNative.n(context) }.getOrDefault(false)
    }

    /**
     * apply() writes to disk asynchronously, but an isToggleOn call made right after already sees
     * the new value in the in-memory preferences.
     */
    fun setToggle(context: Context, open: Boolean) {
        context.getSharedPreferences("private_toggle", Context.MODE_PRIVATE)
            .edit()
            .putInt("is_on", if (open) 1 else 0)
            .apply()
    }

    fun logVipStatus(context: Context, tag: String, msg: String) {
        val message = {
            "showVipStatus: $msg zmVip = ${VipPrefs.isTrialUsed(context)}" +
                    " gpVip = ${VipPrefs.isVip(context)}" +
                    " vipStatus = ${VipFeatureChecker.getFeatureCode(context)}"
        }
    }

    /**
     * Sends a broadcast restricted to this app's own package, with the package name plus
     * .action.update.vip as the action, then refreshes the DataStore VIP state.
     */
    fun notifyVipUpdate(context: Context) {
        val action = "${context.packageName}.action.update.vip"
        val intent = Intent(action)
        intent.setPackage(context.packageName)
        context.sendBroadcast(intent)

        DataStore.getVipState().refresh()
    }

}
