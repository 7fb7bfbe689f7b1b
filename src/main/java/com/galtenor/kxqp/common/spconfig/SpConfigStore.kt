package com.galtenor.kxqp.common.spconfig

import android.content.Context
import android.content.SharedPreferences
import com.galtenor.kxqp.model.LoginResponse

/**
 * The account and subscription record behind [app.meldara.VipPrefs], kept in the "user_info"
 * preferences: the signed-in Google account, the Play purchase (token, order, VIP type, the
 * acknowledged flag) and the server's login answer (expiry, VIP type and status).
 */
object SpConfigStore {
    private const val NAME = "user_info"

    private fun sp(context: Context): SharedPreferences =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /** A Google account is signed in. */
    fun isVipFlagSet(context: Context): Boolean = getAccountName(context).isNotEmpty()

    fun saveAccount(context: Context, gmail: String?, displayName: String?) {
        sp(context).edit().putString("gmail", gmail).putString("display_name", displayName).apply()
    }

    /** The token of the purchase that the server accepted. */
    fun savePurchaseToken(context: Context, purchaseToken: String?) {
        sp(context).edit().putString("posted_purchase_token", purchaseToken).apply()
    }

    fun isPurchaseVerified(context: Context, purchaseToken: String?): Boolean =
        purchaseToken != null && purchaseToken == sp(context).getString("posted_purchase_token", null)

    /** The token of the account's current Play purchase. */
    fun getAccountToken(context: Context): String = sp(context).getString("purchase_token", null) ?: ""

    fun getUserId(context: Context): String = getAccountToken(context)

    fun getUserToken(context: Context): String = sp(context).getString("posted_purchase_token", null) ?: ""

    fun setPurchaseToken(context: Context, purchaseToken: String?) {
        sp(context).edit().putString("purchase_token", purchaseToken).apply()
    }

    fun setOrderId(context: Context, orderId: String) {
        sp(context).edit().putString("order_id", orderId).apply()
    }

    /** Seconds since 1970, as the server sends it. */
    fun getExpireTime(context: Context): Long = sp(context).getLong("expire_time", 0L)

    fun getAccountName(context: Context): String = sp(context).getString("gmail", null) ?: ""

    fun getGoogleVipType(context: Context): Int = sp(context).getInt("google_vip_type", 0)

    fun setGoogleVipType(context: Context, googleVipType: Int) {
        sp(context).edit().putInt("google_vip_type", googleVipType).apply()
    }

    fun getVipLevel(context: Context): Int = sp(context).getInt("vip_type", 0)

    /** A subscription renews for as long as the account holds its purchase. */
    fun isAutoRenew(context: Context): Boolean = getAccountToken(context).isNotEmpty()

    /** An acknowledged Play purchase is on the account. */
    fun isVip(context: Context): Boolean = sp(context).getBoolean("gp_vip", false)

    fun setVip(context: Context, vip: Boolean) {
        sp(context).edit().putBoolean("gp_vip", vip).apply()
    }

    /** No server login has been saved yet. */
    fun isFirstLaunch(context: Context): Boolean = !sp(context).getBoolean("zm_login_status", false)

    /** The server has given the account a VIP status. */
    fun isTrialUsed(context: Context): Boolean = sp(context).getInt("vip_status", 0) != 0

    fun setVipStatus(context: Context, status: Int) {
        sp(context).edit().putInt("vip_status", status).apply()
    }

    fun saveLoginResponse(context: Context, response: LoginResponse) {
        sp(context).edit()
            .putLong("expire_time", response.exTime)
            .putInt("vip_type", response.vipType)
            .putInt("vip_status", response.status)
            .putBoolean("zm_login_status", true)
            .apply()
    }

    fun clearVipInfo(context: Context) {
        sp(context).edit().clear().apply()
    }
}
