/*
 * Reads and writes the mask 0x2000000L in a per-user, per-package long flag word through
 * PlatformBridge. closeNotification and openNotification call setLongFlagSafe with that mask and
 * false or true respectively. isNotificationClosed reads the word with getLongValueAlt and tests
 * the same mask. Every method logs its inputs and results under TAG.
 */
package com.galtenor.kxqp.util

import app.manager.PlatformBridge
import app.util.text.logger
import com.galtenor.kxqp.model.VMFlagBean

object NotificationController {

    private const val TAG = "NotificationController"

    /**
     * 关闭通知，会修改应用的标志位
     */
    fun closeNotification(userId: Int, packageName: String?) {
        "closeNotification: uid = $userId packageName = $packageName".logger(TAG)
        // Bridge exceptions are printed and swallowed, so callers get no failure signal beyond the
        // stack trace.
        try {
            val result = PlatformBridge.getInstance().setLongFlagSafe(
                userId, packageName,
                0x2000000L,
                false
            )
            "closeNotification: result = $result".logger(TAG)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 重新打开通知，会修改应用的标志位
     */
    fun openNotification(userId: Int, packageName: String?) {
        "openNotification: uid = $userId packageName = $packageName".logger(TAG)
        try {
            val result = PlatformBridge.getInstance().setLongFlagSafe(
                userId, packageName,
                0x2000000L,
                true
            )
            "openNotification: result = $result".logger(TAG)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 通知是否已经被关闭
     */
    fun isNotificationClosed(userId: Int, packageName: String): Boolean {
        "isCloseNotification: uid = $userId packageName = $packageName".logger(TAG)
        return try {
            val packageCapFlag = PlatformBridge.getInstance().getLongValueAlt(userId, packageName)
            val flagText = VMFlagBean.describeFlags(packageCapFlag)
            "isCloseNotification: packageCapFlag = $flagText".logger(TAG)
            // The mask is the single bit 25, so a flag word of 0x2000001 gives true and 0x1FFFFFF
            // gives false.
            val result = (packageCapFlag and 0x2000000L) == 0x2000000L
            "isCloseNotification: result = $result".logger(TAG)
            result
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception reports the notification as not closed.
            false
        }
    }

}
