/*
 * Turns each SpConfigStore call into one that cannot throw: getters answer false, 0, 0L or an
 * empty string on failure, and setters return nothing either way. As a result, callers cannot tell
 * a failed read from a stored default, or a failed write from a successful one. The object keeps
 * no state of its own, so its methods can be called in any order.
 */
package app.spconfig

import android.content.Context

import com.galtenor.kxqp.common.spconfig.SpConfigStore
import com.galtenor.kxqp.model.LoginResponse

/**
 * SharedPreferences 读写的封装：每个方法都只负责委托给 [SpConfigStore]，
 * 并吞掉读写异常（读取失败时返回默认值）。
 */
object SpConfigRepository {

    @JvmStatic
    fun isVipFlagSet(context: Context): Boolean {
        return runCatching { SpConfigStore.isVipFlagSet(context) }.getOrDefault(false)
    }

    @JvmStatic
    fun saveGmailAccount(context: Context, gmail: String?, displayName: String?) {
        // gmail and displayName may be null; how nulls are stored is left to SpConfigStore.
        runCatching { SpConfigStore.saveGmailAccount(context, gmail, displayName) }
    }

    fun savePurchaseToken(context: Context, purchaseToken: String?) {
        runCatching { SpConfigStore.savePurchaseToken(context, purchaseToken) }
    }

    fun getSavedToken(context: Context): String {
        // A failed read yields "", the same as an empty stored token.
        return runCatching { SpConfigStore.getSavedToken(context) }.getOrDefault("")
    }

    fun getLongValue(context: Context): Long {
        return runCatching { SpConfigStore.getLongValue(context) }.getOrDefault(0L)
    }

    fun getSavedEmail(context: Context): String {
        return runCatching { SpConfigStore.getSavedEmail(context) }.getOrDefault("")
    }

    fun getIntValue(context: Context): Int {
        return runCatching { SpConfigStore.getIntValue(context) }.getOrDefault(0)
    }

    fun getSavedName(context: Context): String {
        return runCatching { SpConfigStore.getSavedName(context) }.getOrDefault("")
    }

    fun getSavedPassword(context: Context): String {
        return runCatching { SpConfigStore.getSavedPassword(context) }.getOrDefault("")
    }

    /**
     * Returns 0 on failure, so a read error looks the same as a stored status of 0.
     */
    fun getSavedStatus(context: Context): Int {
        return runCatching { SpConfigStore.getSavedStatus(context) }.getOrDefault(0)
    }

    fun isGoogleVip(context: Context): Boolean {
        return runCatching { SpConfigStore.isGoogleVip(context) }.getOrDefault(false)
    }

    fun isSubscribed(context: Context): Boolean {
        return runCatching { SpConfigStore.isSubscribed(context) }.getOrDefault(false)
    }

    fun isAutoRenew(context: Context): Boolean {
        return runCatching { SpConfigStore.isAutoRenew(context) }.getOrDefault(false)
    }

    fun isTrialUsed(context: Context): Boolean {
        return runCatching { SpConfigStore.isTrialUsed(context) }.getOrDefault(false)
    }

    /**
     * A failure is swallowed, so the caller cannot learn whether the account was actually cleared.
     */
    fun clearAccount(context: Context) {
        runCatching { SpConfigStore.clearAccount(context) }
    }

    /**
     * A false result covers both a rejected token and an exception during the check, so false does
     * not prove the token is invalid.
     */
    fun verifyPurchase(context: Context, purchaseToken: String?): Boolean {
        return runCatching { SpConfigStore.verifyPurchase(context, purchaseToken) }.getOrDefault(false)
    }

    fun saveGoogleVipType(context: Context, googleVipType: Int) {
        runCatching { SpConfigStore.saveGoogleVipType(context, googleVipType) }
    }

    fun saveVipFlag(context: Context, vip: Boolean) {
        runCatching { SpConfigStore.saveVipFlag(context, vip) }
    }

    fun saveStatus(context: Context, status: Int) {
        runCatching { SpConfigStore.saveStatus(context, status) }
    }

    fun saveOrderId(context: Context, orderId: String) {
        runCatching { SpConfigStore.saveOrderId(context, orderId) }
    }

    fun clearPurchaseToken(context: Context, purchaseToken: String?) {
        runCatching { SpConfigStore.clearPurchaseToken(context, purchaseToken) }
    }

    /**
     * Any error while storing the response is dropped.
     */
    fun saveLoginResponse(context: Context, response: LoginResponse) {
        runCatching { SpConfigStore.saveLoginResponse(context, response) }
    }
}
