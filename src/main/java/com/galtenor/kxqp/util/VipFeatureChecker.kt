package com.galtenor.kxqp.util

import android.content.Context

/**
 * Wraps [VipFeatureProvider] lookups; a failing lookup yields the default value.
 */
object VipFeatureChecker {

    /**
     * Any Throwable from the provider yields false, so callers cannot tell a disabled feature from
     * a lookup that failed. The other boolean checks below behave the same way.
     */
    fun isVipFeatureOneEnabled(vipStatus: Int): Boolean = runCatching { VipFeatureProvider.featureOne(vipStatus) }.getOrDefault(false)

    fun isFeatureTwoEnabled(context: Context): Boolean = runCatching { VipFeatureProvider.featureTwo(context) }.getOrDefault(false)

    fun isVipFeatureThreeEnabled(vipStatus: Int): Boolean = runCatching { VipFeatureProvider.featureThree(vipStatus) }.getOrDefault(false)

    fun isFeatureFourEnabled(context: Context): Boolean = runCatching { VipFeatureProvider.featureFour(context) }.getOrDefault(false)

    fun isVipFeatureFiveEnabled(vipStatus: Int): Boolean = runCatching { VipFeatureProvider.featureFive(vipStatus) }.getOrDefault(false)

    fun isFeatureSixEnabled(context: Context): Boolean = runCatching { VipFeatureProvider.featureSix(context) }.getOrDefault(false)

    fun isVipFeatureSevenEnabled(vipStatus: Int): Boolean = runCatching { VipFeatureProvider.featureSeven(vipStatus) }.getOrDefault(false)

    fun isFeatureEightEnabled(context: Context): Boolean = runCatching { VipFeatureProvider.featureEight(context) }.getOrDefault(false)

    fun isVipFeatureNineEnabled(vipStatus: Int): Boolean = runCatching { VipFeatureProvider.featureNine(vipStatus) }.getOrDefault(false)

    fun isFeatureTenEnabled(context: Context): Boolean = runCatching { VipFeatureProvider.featureTen(context) }.getOrDefault(false)

    /**
     * On failure this returns 0, so 0 covers both a real code of 0 and a failed lookup.
     */
    fun getFeatureCode(context: Context): Int = runCatching { VipFeatureProvider.featureCode(context) }.getOrDefault(0)

    fun isFeatureElevenEnabled(context: Context): Boolean = runCatching { VipFeatureProvider.featureEleven(context) }.getOrDefault(false)

    fun updateVipStatus(context: Context, vipStatus: Int) {
        // A failed save is swallowed, and the caller gets no sign that the status was not stored.
        runCatching { VipFeatureProvider.saveVipStatus(context, vipStatus) }
    }
}
