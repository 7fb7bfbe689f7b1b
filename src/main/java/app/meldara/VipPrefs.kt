/*
 * Wraps the SpConfigStore preference calls so that callers never see an exception from them. Each
 * read runs inside runCatching, which catches any Throwable, and falls back to a fixed default of
 * false, 0, 0L or an empty string. Each write drops any failure silently. A second group of VIP
 * gates asks VipStatus directly, without that guard, so an exception thrown there still reaches
 * the caller. No state is held here; every value lives wherever SpConfigStore and VipStatus read
 * it.
 */
package app.meldara

import android.content.Context
import com.galtenor.kxqp.common.spconfig.SpConfigStore
import com.galtenor.kxqp.model.LoginResponse
import com.galtenor.kxqp.util.VipStatus

object VipPrefs {
    @JvmStatic
    fun isVipFlagSet(context: Context): Boolean =
        runCatching { SpConfigStore.isVipFlagSet(context) }.getOrDefault(false)

    @JvmStatic
    fun saveAccount(context: Context, gmail: String?, displayName: String?) {
        runCatching { SpConfigStore.saveAccount(context, gmail, displayName) }
    }

    fun savePurchaseToken(context: Context, purchaseToken: String?) {
        runCatching { SpConfigStore.savePurchaseToken(context, purchaseToken) }
    }

    /**
     * A failed read also returns an empty string, so callers cannot tell a missing token from an
     * error.
     */
    fun getAccountToken(context: Context): String =
        runCatching { SpConfigStore.getAccountToken(context) }.getOrDefault("")

    fun getExpireTime(context: Context): Long =
        runCatching { SpConfigStore.getExpireTime(context) }.getOrDefault(0L)

    fun getAccountName(context: Context): String =
        runCatching { SpConfigStore.getAccountName(context) }.getOrDefault("")

    fun getGoogleVipType(context: Context): Int =
        runCatching { SpConfigStore.getGoogleVipType(context) }.getOrDefault(0)

    fun getUserToken(context: Context): String =
        runCatching { SpConfigStore.getUserToken(context) }.getOrDefault("")

    fun getUserId(context: Context): String =
        runCatching { SpConfigStore.getUserId(context) }.getOrDefault("")

    /**
     * Reads the level stored through SpConfigStore, which is a different source from the
     * VipStatus.getVipLevel used by isAdvancedVip below.
     */
    fun getVipLevel(context: Context): Int =
        runCatching { SpConfigStore.getVipLevel(context) }.getOrDefault(0)

    fun isAutoRenew(context: Context): Boolean =
        runCatching { SpConfigStore.isAutoRenew(context) }.getOrDefault(false)

    fun isVip(context: Context): Boolean =
        runCatching { SpConfigStore.isVip(context) }.getOrDefault(false)

    /**
     * A failure reads as false, so an error makes the app behave as if it had been launched
     * before.
     */
    fun isFirstLaunch(context: Context): Boolean =
        runCatching { SpConfigStore.isFirstLaunch(context) }.getOrDefault(false)

    fun isTrialUsed(context: Context): Boolean =
        runCatching { SpConfigStore.isTrialUsed(context) }.getOrDefault(false)

    /**
     * A throw inside SpConfigStore is swallowed, and the caller gets no sign of whether the clear
     * happened.
     */
    fun clearVipInfo(context: Context) {
        runCatching { SpConfigStore.clearVipInfo(context) }
    }

    fun isPurchaseVerified(context: Context, purchaseToken: String?): Boolean =
        runCatching { SpConfigStore.isPurchaseVerified(context, purchaseToken) }.getOrDefault(false)

    fun setGoogleVipType(context: Context, googleVipType: Int) {
        runCatching { SpConfigStore.setGoogleVipType(context, googleVipType) }
    }

    fun setVip(context: Context, vip: Boolean) {
        runCatching { SpConfigStore.setVip(context, vip) }
    }

    fun setVipStatus(context: Context, status: Int) {
        runCatching { SpConfigStore.setVipStatus(context, status) }
    }

    fun setOrderId(context: Context, orderId: String) {
        runCatching { SpConfigStore.setOrderId(context, orderId) }
    }

    fun setPurchaseToken(context: Context, purchaseToken: String?) {
        runCatching { SpConfigStore.setPurchaseToken(context, purchaseToken) }
    }

    fun saveLoginResponse(context: Context, response: LoginResponse) {
        runCatching { SpConfigStore.saveLoginResponse(context, response) }
    }

    // The VIP gates of the home screen, answered by the subscription state (VipStatus).

    fun isPaid(context: Context): Boolean = VipStatus.isVipPurchased(context)

    /**
     * isPaid asks whether a purchase exists, while this gate and the next two ask isVipAccess. All
     * three therefore switch together, and their answer can differ from isPaid.
     */
    fun isAdFree(context: Context): Boolean = VipStatus.isVipAccess(context)

    fun isLockEnabled(context: Context): Boolean = VipStatus.isVipAccess(context)

    fun isMultiSpaceEnabled(context: Context): Boolean = VipStatus.isVipAccess(context)

    /**
     * Only a level above zero counts, so a level of 0 or a negative level gives false.
     */
    fun isAdvancedVip(context: Context): Boolean = VipStatus.getVipLevel(context) > 0

    /** Recommendations show to users who are not VIP. */
    fun showRecommend(context: Context): Boolean = !VipStatus.isVipAccess(context)
}
