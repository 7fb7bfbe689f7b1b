/*
 * Pre-starts a packaged app for one user when it is not already running, and records a
 * per-package, per-uid flag once a pre-start succeeds so later calls skip it. WhatsApp above a
 * fixed version code counts as supported and bypasses both the flag and the toast.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.content.pm.PackageManager
import app.applist.AppLauncher
import app.applist.AppListManager
import app.manager.ToastHelper
import app.prefs.SpManager
import com.galtenor.kxqp.top.R

object PreStartManager {

    @JvmStatic
    fun preStartIfAllowed(context: Context, uid: Int, pkg: String, path: String) {
        val isRunning = AppLauncher.getInstance().isProcessRunning(pkg, uid)
        if (!isRunning) {
            // Pre-start goes ahead only when isBlockedPackage returns true for this package.
            val canPreStart = AppListManager.isBlockedPackage(context, pkg)
            if (canPreStart) {
                val isWhatsAppSupported = isWhatsAppSupported(context, pkg)
                // Other packages pre-start only until the flag is set, while supported WhatsApp
                // pre-starts on every call where it is not running.
                if (isWhatsAppSupported || !SpManager.getSpBoolean(
                        context,
                        "pkg_list_for_b64",
                        "${pkg}_preStart_$uid", false
                    )
                ) {
                    if (!isWhatsAppSupported) {
                        // The toast is posted to the main thread because this method may be called
                        // from another thread.
                        AsyncExecutor.runOnMain { showPreStartToast(context) }
                    }
                    // The flag is written only when preStartApp reports success, so a failed
                    // attempt is tried again, toast included, on the next call.
                    if (AppLauncher.getInstance().preStartApp(context, path, pkg, uid)) {
                        SpManager.putSpBoolean(
                            context,
                            "pkg_list_for_b64",
                            "${pkg}_preStart_$uid", true
                        )
                    }
                }
            }
        }
    }

    // prestart弹窗
    private fun showPreStartToast(context: Context) {
        ToastHelper.showToastResId(context, R.string.prestart_in_start)
    }


    /**
     * 判断whatsApp是否支持封装
     */
     @JvmStatic
     fun isWhatsAppSupported(context: Context, pkg: String): Boolean {
        var supported = false
        if ("com.whatsapp" == pkg) {
            try {
                val versionCode = PackageUtil.getVersionCode(context, pkg)
                // Only a strictly greater version code counts, and any exception, such as a
                // package that is not installed, leaves the result false.
                if (versionCode > 204515003) {
                    supported = true
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return supported
    }
    /*************************↑↑↑封装预启动管理↑↑↑*************************/
}
