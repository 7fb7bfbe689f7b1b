package com.galtenor.kxqp.util

import android.content.Context
import app.downloaded.AppListManager
import app.manager.AppInfo

/**
 * The AppInfo of a clone for a start that comes from outside the home grid (a share, an auto
 * start): the entry of that space's app list, or one built from the installed package.
 */
object ShareInfoFactory {
    @JvmStatic
    fun create(context: Context, uid: Int, packageName: String): AppInfo {
        AppListManager.getInstance(context).getMDownloadedAppList(-1, uid)
            .firstOrNull { it.packageName == packageName }
            ?.let { return it }
        return AppInfo().apply {
            setPackageName(packageName)
            setUid(uid)
            setAppName(PackageUtil.getAppLabel(context, packageName))
            setPath(PackageUtil.getApkSourcePath(context, packageName))
            setIconPath(InitHelper.getIconCachePath(context, packageName))
        }
    }
}
