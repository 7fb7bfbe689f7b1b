/*
 * Each method forwards a single call to VipStatusNative, either with an int status or with a
 * Context. runCatching catches every Throwable, not just Exception, so errors thrown by the call
 * are also turned into the default. Boolean checks fall back to false and getFeatureCode falls
 * back to 0.
 */
package com.galtenor.kxqp.util

import android.content.Context

/**
 * Wraps [VipStatusNative] lookups; a failing lookup yields the default value.
 */
object VipFeatureChecker {

    fun isVipFeatureOneEnabled(vipStatus: Int): Boolean = runCatching { VipStatusNative.a(vipStatus) }.getOrDefault(false)

    fun isFeatureTwoEnabled(context: Context): Boolean = runCatching { VipStatusNative.b(context) }.getOrDefault(false)

    fun isVipFeatureThreeEnabled(vipStatus: Int): Boolean = runCatching { VipStatusNative.c(vipStatus) }.getOrDefault(false)

    fun isFeatureFourEnabled(context: Context): Boolean = runCatching { VipStatusNative.d(context) }.getOrDefault(false)

    fun isVipFeatureFiveEnabled(vipStatus: Int): Boolean = runCatching { VipStatusNative.e(vipStatus) }.getOrDefault(false)

    fun isFeatureSixEnabled(context: Context): Boolean = runCatching { VipStatusNative.f(context) }.getOrDefault(false)

    fun isVipFeatureSevenEnabled(vipStatus: Int): Boolean = runCatching { VipStatusNative.g(vipStatus) }.getOrDefault(false)

    fun isFeatureEightEnabled(context: Context): Boolean = runCatching { VipStatusNative.h(context) }.getOrDefault(false)

    fun isVipFeatureNineEnabled(vipStatus: Int): Boolean = runCatching { VipStatusNative.i(vipStatus) }.getOrDefault(false)

    fun isFeatureTenEnabled(context: Context): Boolean = runCatching { VipStatusNative.j(context) }.getOrDefault(false)

    /**
     * Returns 0 when the call throws.
     */
    fun getFeatureCode(context: Context): Int = runCatching { VipStatusNative.k(context) }.getOrDefault(0)

    fun isFeatureElevenEnabled(context: Context): Boolean = runCatching { VipStatusNative.n(context) }.getOrDefault(false)

    /**
     * Both the result and any failure of the update are discarded, so a caller cannot tell whether
     * it took effect.
     */
    fun updateVipStatus(context: Context, vipStatus: Int) {
        runCatching { VipStatusNative.o(context, vipStatus) }
    }
}
