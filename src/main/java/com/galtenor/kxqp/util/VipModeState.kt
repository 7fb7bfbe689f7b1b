/*
 * Holds a current and a pending mode as process-wide mutable state, both starting at 1.
 */
package com.galtenor.kxqp.util

/**
 * 保存当前生效的模式和待切换的模式
 */
object VipModeState {
    private var currentMode = 1
    private var pendingMode = 1

    fun getCurrentMode() = currentMode

    fun setPendingMode(mode: Int) {
        pendingMode = mode
    }

    fun setCurrentMode(mode: Int) {
        currentMode = mode
    }
}
