package com.galtenor.kxqp.util

import android.content.Context

/**
 * VIP 相关检查，调用出现异常时返回默认值
 */
object SafeVipChecks {

    /**
     * Any exception from VipStatusProvider is swallowed and reported as false, so a caller cannot
     * tell a failed check from a real "no". Every checkVip method below follows the same rule.
     */
    fun checkVipLevelA(vipStatus: Int): Boolean {
        return runCatching {
            VipStatusProvider.vipLevelA(vipStatus)
        }.getOrDefault(false)
    }

    fun checkVipContextB(context: Context): Boolean {
        return runCatching {
            VipStatusProvider.vipContextB(context)
        }.getOrDefault(false)
    }

    fun checkVipLevelC(vipStatus: Int): Boolean {
        return runCatching {
            VipStatusProvider.vipLevelC(vipStatus)
        }.getOrDefault(false)
    }

    fun checkVipContextD(context: Context): Boolean {
        return runCatching {
            VipStatusProvider.vipContextD(context)
        }.getOrDefault(false)
    }

    fun checkVipLevelE(vipStatus: Int): Boolean {
        return runCatching {
            VipStatusProvider.vipLevelE(vipStatus)
        }.getOrDefault(false)
    }

    fun checkVipContextF(context: Context): Boolean {
        return runCatching {
            VipStatusProvider.vipContextF(context)
        }.getOrDefault(false)
    }

    fun checkVipLevelG(vipStatus: Int): Boolean {
        return runCatching {
            VipStatusProvider.vipLevelG(vipStatus)
        }.getOrDefault(false)
    }

    fun checkVipContextH(context: Context): Boolean {
        return runCatching {
            VipStatusProvider.vipContextH(context)
        }.getOrDefault(false)
    }

    fun checkVipLevelI(vipStatus: Int): Boolean {
        return runCatching {
            VipStatusProvider.vipLevelI(vipStatus)
        }.getOrDefault(false)
    }

    fun checkVipContextJ(context: Context): Boolean {
        return runCatching {
            VipStatusProvider.vipContextJ(context)
        }.getOrDefault(false)
    }

    /**
     * On failure the count falls back to 0, which is indistinguishable from a real count of zero.
     */
    fun getVipCountK(context: Context): Int {
        return runCatching {
            VipStatusProvider.vipCount(context)
        }.getOrDefault(0)
    }

    fun checkVipContextL(context: Context): Boolean {
        return runCatching {
            VipStatusProvider.vipContextL(context)
        }.getOrDefault(false)
    }

    /**
     * Failures are dropped silently, so the caller gets no signal that the level was not applied.
     */
    fun applyVipLevel(context: Context, vipStatus: Int) {
        runCatching {
            VipStatusProvider.applyVipLevel(context, vipStatus)
        }
    }
}
