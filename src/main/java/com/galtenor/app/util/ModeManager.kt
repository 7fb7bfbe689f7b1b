/*
 * Holds the current route mode in one private field, starting at NORMAL, and reports whether that
 * mode is one of the two backup modes.
 */
package com.galtenor.app.util

/**
 * 模式管理器
 */
object ModeManager {

    enum class RouteMode {
        NORMAL,
        BACKUP1,
        BACKUP2,
        DNS,
        DNS1
    }

    private var currentMode = RouteMode.NORMAL

    /**
     * 判断是否为备用方案
     * @return true=备用方案(BACKUP1/BACKUP2)，false=其他方案
     */
    fun isBackupMode(): Boolean {
        return currentMode == RouteMode.BACKUP1 ||
               currentMode == RouteMode.BACKUP2
    }

}
