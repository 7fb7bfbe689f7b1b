/*
 * Holds a process-wide backup mode that starts as NORMAL. Only BACKUP1 and BACKUP2 count as backup
 * mode.
 */
package com.galtenor.kxqp.util

/**
 * 备份模式管理器
 */
object BackupModeManager {

    /**
     * 备份模式枚举
     */
    enum class BackupMode {
        NORMAL,
        BACKUP1,
        BACKUP2,
        DNS,
        DNS1
    }

    /**
     * 当前备份模式
     */
    private var currentMode = BackupMode.NORMAL

    /**
     * 判断当前是否为备份模式
     */
    fun isBackupMode(): Boolean {
        // DNS and DNS1 return false here, just like NORMAL.
        return currentMode == BackupMode.BACKUP1 || currentMode == BackupMode.BACKUP2
    }
}
