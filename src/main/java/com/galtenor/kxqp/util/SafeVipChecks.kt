/*
 * Wraps each VipStatusNative call in runCatching so that a failure never reaches the caller.
 * Boolean checks map a failure to false, getVipCountK maps it to 0, and applyVipLevel maps it to
 * nothing. The methods share no state, and each one passes its single argument straight through.
 */
package com.galtenor.kxqp.util

import android.content.Context

/**
 * VIP 相关检查，调用出现异常时返回默认值
 */
object SafeVipChecks {

    /**
     * Any exception from VipStatusNative is swallowed and reported as false, so a caller cannot
     * tell a failed check from a real "no". Every checkVip method below follows the same rule.
     */
    fun checkVipLevelA(vipStatus: Int): Boolean {
        // runCatching catches any Throwable, not only Exception. Errors from the native layer,
        // such as UnsatisfiedLinkError, therefore also come back as false.
        return runCatching {
            VipStatusNative.a(vipStatus)
        }.getOrDefault(false)
    }

    fun checkVipContextB(context: Context): Boolean {
        return runCatching {
            VipStatusNative.b(context)
        }.getOrDefault(false)
    }

    fun checkVipLevelC(vipStatus: Int): Boolean {
        return runCatching {
            VipStatusNative.c(vipStatus)
        }.getOrDefault(false)
    }

    fun checkVipContextD(context: Context): Boolean {
        return runCatching {
            VipStatusNative.d(context)
        }.getOrDefault(false)
    }

    fun checkVipLevelE(vipStatus: Int): Boolean {
        return runCatching {
            VipStatusNative.e(vipStatus)
        }.getOrDefault(false)
    }

    fun checkVipContextF(context: Context): Boolean {
        return runCatching {
            VipStatusNative.f(context)
        }.getOrDefault(false)
    }

    fun checkVipLevelG(vipStatus: Int): Boolean {
        return runCatching {
            VipStatusNative.g(vipStatus)
        }.getOrDefault(false)
    }

    fun checkVipContextH(context: Context): Boolean {
        return runCatching {
            VipStatusNative.h(context)
        }.getOrDefault(false)
    }

    fun checkVipLevelI(vipStatus: Int): Boolean {
        return runCatching {
            VipStatusNative.i(vipStatus)
        }.getOrDefault(false)
    }

    fun checkVipContextJ(context: Context): Boolean {
        return runCatching {
            VipStatusNative.j(context)
        }.getOrDefault(false)
    }

    fun getVipCountK(context: Context): Int {
        return runCatching {
            // A failed call yields 0, which callers cannot tell apart from a real count of zero.
            VipStatusNative.k(context)
        }.getOrDefault(0)
    }

    fun checkVipContextL(context: Context): Boolean {
        return runCatching {
            VipStatusNative.n(context)
        }.getOrDefault(false)
    }

    fun applyVipLevel(context: Context, vipStatus: Int) {
        // The runCatching result is discarded, so a failed apply leaves no trace and gives the
        // caller no signal.
        runCatching {
            VipStatusNative.o(context, vipStatus)
        }
    }
}
