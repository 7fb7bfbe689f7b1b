/*
 * Refreshes the stored app names after the device language changes. When the locale broadcast
 * arrives, a background task goes through each user id from 0 to the highest one. For each user it
 * reads every app's label from its apk and, where that label differs from the saved name, writes
 * it into the app list file for the app's uid. A single update broadcast follows once the pass is
 * finished.
 */
package com.tellatia.l6v

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import app.applist.AppLauncher
import app.downloaded.AppListManager
import app.applist.AppListManager as AppListFileManager

import com.galtenor.kxqp.util.AppSavePathManager
import com.galtenor.kxqp.util.AsyncExecutor
import com.galtenor.kxqp.util.PackageUtil

/**
 * Re-reads the app labels for the new locale and stores the changed ones.
 */
class LocaleChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) return
        if (Intent.ACTION_LOCALE_CHANGED == intent.action) {
            // The scan goes through AsyncExecutor.executeIo, so reading every apk label happens
            // outside onReceive.
            AsyncExecutor.executeIo { refreshAppNames(context) }
        }
    }

    companion object {
        private fun refreshAppNames(context: Context) {
            // The cache is keyed by package, so an app installed under several users is read only
            // once. A null label is stored but still looks like a miss, so that package is read
            // again each time.
            val labelCache: MutableMap<String?, String?> = HashMap()
            val fileManager = AppListFileManager.getInstance()
            fileManager.init(context)

            var maxUserId = AppLauncher.getUserMax(context)
            // User ids 0 through maxUserId are visited inclusively, so a max of 2 visits 0, 1 and
            // 2. A negative max skips the scan, but the broadcast at the end is still sent.
            if (maxUserId >= 0) {
                var userId = 0
                while (true) {
                    val buffer = AppListManager.getInstance(context)
                        .loadAppList(-2, userId)
                    for (app in buffer) {
                        var pkg = app.packageName
                        // label read from the apk, cached per package
                        var name = labelCache[pkg]
                        if (name == null) {
                            name = PackageUtil.getApkLabel(context, app.path)
                            labelCache[pkg] = name
                        }
                        // Only a non-empty label that differs from the stored appName is written,
                        // under the "gname" key.
                        if (!TextUtils.isEmpty(name) && name != app.appName) {
                            val detail: MutableMap<String, String?> = HashMap()
                            detail["gname"] = name
                            AppListFileManager.getInstance().editAppListFileDetail2(
                                "", pkg, detail, fileManager.getAppListFilePath(app.uid)
                            )
                        }
                    }
                    if (userId == maxUserId) break
                    userId++
                }
            }

            // This is sent whether or not any name was changed.
            AppSavePathManager.sendUpdateBroadcast(context, -1)
        }
    }
}
