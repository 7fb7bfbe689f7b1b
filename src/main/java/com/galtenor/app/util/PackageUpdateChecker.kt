/*
 * Installs each package from RestrictedAppList into a given space, or reinstalls it when the
 * host's APK path differs from the path recorded in that space. Checks for the same uid and
 * package are serialised by locking on an interned key, so two callers do not both install the
 * same package. Packages blocked by PackageSupportCache, or with no source path, are skipped.
 * Everything runs on the caller's thread.
 */
package com.galtenor.app.util

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import app.illustration.SettingsStore
import app.launch.AppLauncher
import applist.RestrictedAppList

object PackageUpdateChecker {

    /**
     * 检查所有需要处理的包是否需要更新
     * @param uid 空间ID
     */
    fun checkAllPackages(context: Context, uid: Int) {
        // Packages are checked one after another; an exception from one check stops the rest.
        RestrictedAppList.packageNames.forEach { packageName ->
            checkPackageUpdate(context, uid, packageName)
        }
    }

    /**
     * 检查单个包是否需要更新
     */
    private fun checkPackageUpdate(context: Context, uid: Int, packageName: String) {
        // intern() maps equal strings to one object, so the same uid plus package name, e.g. 3 and
        // "com.a" giving "3com.a", always locks the same monitor.
        synchronized((uid.toString() + packageName).intern()) {
            // Packages that the support check blocks are never installed or updated here.
            if (PackageSupportCache.isBlockedByName(context, packageName)) {
                return
            }

            val newApkPath = AppPackageUtils.getApkSourcePath(context, packageName)
            // Nothing is installed without a host APK path.
            if (TextUtils.isEmpty(newApkPath)) return

            val packageInfo = SettingsStore.getInstance().getPackageInfo(uid, packageName, PackageManager.GET_META_DATA)
            "checkPackageUpdate: uid = $uid packageName = $packageName packageInfo = $packageInfo"

            if (packageInfo != null) {
                // 应用已安装，检查更新
                if (packageInfo.applicationInfo?.sourceDir != newApkPath) {
                    installPackageUpdate(context, uid, packageName, newApkPath)
                }
            } else {
                // 应用未安装，直接安装
                installPackageUpdate(context, uid, packageName, newApkPath)
            }
        }
    }

    /**
     * 安装/更新包
     */
    private fun installPackageUpdate(context: Context, uid: Int, packageName: String, newApkPath: String?): Boolean {
        // Both callers ignore the Boolean result.
        return AppLauncher.getInstance().addAppWithOptions(
            context,
            AppLauncher.InstallOptions()
                .setAddSpace(uid)
                .setPkgName(packageName)
                .setApkPath(newApkPath)
                .setUpdateCaps(true)
                .setRecordAdd(false)
                .setCheckSdkUpdate(false)
                .setSelfApk(false)
        )
    }
}
