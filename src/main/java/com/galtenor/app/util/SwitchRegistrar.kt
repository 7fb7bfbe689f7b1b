/*
 * Registers listeners for the Umeng and ANR trace switches once, when the object is first
 * initialized. Each listener re-reads its switch with isRandomOn and, on an IO thread, stores a
 * 0/1 state in SettingsStore when that state changed.
 */
package com.galtenor.app.util

import android.content.Context
import app.illustration.SettingsStore
import com.galtenor.kxqp.model.AnrTraceSwitch
import com.galtenor.kxqp.model.Switch
import com.galtenor.kxqp.model.UmengSwitch

/**
 * 开关注册工具类，用于统一注册各种功能开关的监听器
 */
object SwitchRegistrar {

    /** 注册所有开关监听器 */
    init {
        // 注册友盟开关监听器
        FunctionSwitchUtil.addSwitchListener(UmengSwitch::class.java) { context, switchObj ->
            onUmengSwitch(context, switchObj)
        }

        // 注册ANR开关监听器
        FunctionSwitchUtil.addSwitchListener(AnrTraceSwitch::class.java) { context, switchObj ->
            onAnrTraceSwitch(context, switchObj)
        }
    }

    /**
     * The switch object passed in is ignored; applyUmengSwitch reads the state again.
     */
    private fun onUmengSwitch(context: Context, switchObj: Switch) {
        applyUmengSwitch(context)
    }

    private fun onAnrTraceSwitch(context: Context, switchObj: Switch) {
        applyAnrTraceSwitch(context)
    }

    /**
     * 应用ANR开关变化
     */
    private fun applyAnrCapture(enabled: Boolean) {
        try {
            val oldAnrCaptureState = SettingsStore.getInstance().getAnrCaptureState()
            // Enabled is stored as 1 and disabled as 0, and the value is written only when it
            // differs from the stored one.
            val newAnrCaptureState = if (enabled) 1 else 0
            if (newAnrCaptureState != oldAnrCaptureState) {
                SettingsStore.getInstance().setAnrCaptureState(newAnrCaptureState)
            }
            val logMessage = {
                "oldAnrCaptureState = " + oldAnrCaptureState +
                        " newAnrCaptureState = " + SettingsStore.getInstance().getAnrCaptureState()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 应用Umeng开关变化
     */
    private fun applyUmengSwitch(context: Context) {
        // The Umeng switch drives the crash capture state, not ANR capture.
        val enabled = FunctionSwitchUtil.isRandomOn(context, UmengSwitch::class.java)
        ThreadUtil.runOnIo { applyCrashCapture(enabled) }
    }

    /**
     * 应用崩溃捕获开关
     */
    private fun applyCrashCapture(enabled: Boolean) {
        try {
            val oldCrashCaptureState = SettingsStore.getInstance().getCrashCaptureState()
            // This mapping is inverted: switch on stores 0 and switch off stores 1. A null old
            // state always forces a write, so null with the switch on writes 0.
            val newCrashCaptureState = if (!enabled) 1 else 0

            if (oldCrashCaptureState == null || newCrashCaptureState != oldCrashCaptureState) {
                SettingsStore.getInstance().setCrashCaptureState(newCrashCaptureState)
            }
            val logMessage = {
                "oldCrashCaptureState = " + oldCrashCaptureState +
                        " newCrashCaptureState = " + SettingsStore.getInstance().getCrashCaptureState()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 应用ANR开关
     */
    fun applyAnrTraceSwitch(context: Context) {
        // Public so callers can reapply the ANR state outside the listener; the read happens on
        // the caller's thread and the write happens on IO.
        val enabled = FunctionSwitchUtil.isRandomOn(context, AnrTraceSwitch::class.java)
        ThreadUtil.runOnIo { applyAnrCapture(enabled) }
    }
}
