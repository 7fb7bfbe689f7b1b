/*
 * Walks the whitelisted packages for one user id and re-registers each one whose on-device APK
 * path differs from the path recorded for that user, or that has no record. Packages are checked
 * one after another on the calling thread. A lock keyed on uid and package makes concurrent checks
 * of the same pair run one at a time.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import app.applist.AppLauncher
import app.manager.PlatformBridge
import region.PackageWhitelist

object PackageUpdateChecker2 {

    /**
     * 检测包更新
     *
     * @param context        上下文
     */
    private fun checkPackageUpdate(context: Context, uid: Int, packageName: String) {
        // Interning makes equal keys one shared object, e.g. uid 0 and "com.example.game" both
        // lock on "0com.example.game"; a freshly concatenated string would never block another
        // caller.
        synchronized((uid.toString() + packageName).intern()) {
            if (!PackageSupportCache.isCachedUnsupported(packageName)) {
                val apkPath = PackageUtil.getApkSourcePath(context, packageName)
                // Packages with no resolvable APK path are skipped entirely.
                if (!TextUtils.isEmpty(apkPath)) {
                    val packageInfo =
                        PlatformBridge.getInstance().getPackageInfoSafe(uid, packageName, PackageManager.GET_META_DATA)
                    Log.d("PackageUpdateChecker", "checkPackageUpdate: uid = $uid packageName = $packageName packageInfo = $packageInfo")
                    if (packageInfo != null) {
                        val packageStoragePath = packageInfo.applicationInfo?.sourceDir
                        // Any difference from the stored sourceDir triggers registration from the
                        // current APK path.
                        if (packageStoragePath != apkPath) {
                            installPackage(context, uid, packageName, apkPath)
                        }
                    } else {
                        // 扫描缓存里没有找到，直接覆盖安装
                        installPackage(context, uid, packageName, apkPath)
                    }
                }
            }
        }
    }

    /**
     * Registers the APK for the user with VM capability on and reporting, SDK update checks and
     * the self-package flag off.
     */
    private fun installPackage(context: Context, uid: Int, packageName: String, apkPath: String?): Boolean {
        return AppLauncher.getInstance().addAppCache(context, AppLauncher.InstallParams()
            .setUserId(uid)
            .setGameLib(packageName)
            .setApkPath(apkPath)
            .setNeedVmCap(true)
            .setNeedReport(false)
            .setCheckSdkUpdate(false)
            .setSelfPackage(false))
    }

    fun checkAllPackages(context: Context, uid: Int) {
        for (packageName in PackageWhitelist.packages) {
            checkPackageUpdate(context, uid, packageName)
        }
    }

}
