/*
 * Ties two function switches to capture settings held by the platform bridge. Listeners registered
 * in init fire when the Umeng or AnrTrace switch changes. Each reads the switch through
 * FunctionSwitchManager and defers the bridge update with executeAfterInit. The apply methods read
 * the bridge's current value and write the new one only when it differs, using opposite encodings:
 * Umeng on writes 0, while AnrTrace on writes 1.
 */
package com.galtenor.kxqp.util

import android.content.Context
import com.galtenor.kxqp.model.AnrTraceSwitch
import com.galtenor.kxqp.model.UmengSwitch
import app.manager.PlatformBridge

/**
 * 开关状态注册与响应
 *
 * 注册 Umeng / AnrTrace Switch 的监听，
 * 在开关状态变化时更新崩溃 / ANR 捕获状态。
 */
object SwitchRegistrar {

    // ==================== Switch 监听注册 ====================

    init {
        // Kotlin runs this block on the first access to SwitchRegistrar, so no listener is
        // registered until the object is used, for example through refreshAnrTrace.
        FunctionSwitchManager.apply {
            registerListener(UmengSwitch::class.java) { context, _ ->
                refreshUmengSwitch(context)
            }
            registerListener(AnrTraceSwitch::class.java) { context, _ ->
                refreshAnrTrace(context)
            }
        }
    }

    // ==================== Umeng 开关 ====================

    private fun refreshUmengSwitch(context: Context) {
        // The switch is read on the calling thread, so the deferred task applies the value seen at
        // change time.
        val isUmengEnable = FunctionSwitchManager.isSwitchFlagOn(context, UmengSwitch::class.java)
        AsyncExecutor.executeAfterInit { applyCrashCaptureState(isUmengEnable) }
    }

    private fun applyCrashCaptureState(enable: Boolean) {
        try {
            val current = PlatformBridge.getInstance().integerValueAlt
            // 开关开启时崩溃捕获状态置 0，关闭时置 1
            val newFlag = if (enable) {
                0
            } else {
                1
            }
            // Example: with Umeng on, newFlag is 0; if the bridge already reports 0, nothing is
            // written.
            if (newFlag != current) {
                PlatformBridge.getInstance().hasFeature(newFlag)
            }
            val logMessage = { "oldCrashCaptureState = $current newCrashCaptureState = ${PlatformBridge.getInstance().integerValueAlt}" }
        } catch (e: Exception) {
            // Bridge failures are caught and printed, so the deferred task does not throw.
            e.printStackTrace()
        }
    }

    // ==================== AnrTrace 开关 ====================

    fun refreshAnrTrace(context: Context) {
        // Public, so callers can apply the ANR state directly without a switch change.
        val isAnrCaptureEnable = FunctionSwitchManager.isSwitchFlagOn(context, AnrTraceSwitch::class.java)
        AsyncExecutor.executeAfterInit { applyAnrCaptureState(isAnrCaptureEnable) }
    }

    private fun applyAnrCaptureState(enable: Boolean) {
        try {
            val current = PlatformBridge.getInstance().statusCode
            // This mapping is the reverse of the crash-capture one: enabled writes 1 and disabled
            // writes 0.
            val newFlag = if (enable) {
                1
            } else {
                0
            }
            if (newFlag != current) {
                PlatformBridge.getInstance().isFlagEnabled(newFlag)
            }
            val logMessage = { "oldAnrCaptureState = $current newAnrCaptureState = ${PlatformBridge.getInstance().statusCode}" }
        } catch (e: Exception) {
            // Failures are caught and printed here as well, with the bridge left in whatever state
            // it reached.
            e.printStackTrace()
        }
    }
}
