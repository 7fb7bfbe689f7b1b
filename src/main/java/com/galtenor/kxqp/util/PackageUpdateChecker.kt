/*
 * Checks each share-and-game package for a newer APK. It compares the source directory in the
 * per-user package info from PlatformBridge with the APK path from PackageUtil. On a mismatch, it
 * passes the new APK to AppLauncher for installation under that user id. scheduleCheck defers the
 * scan through AsyncExecutor until after init, while checkAllPackages runs it on the calling
 * thread. A concurrent list of in-progress keys prevents the same user/package pair from being
 * checked twice at once.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import app.applist.AppLauncher
import app.applist.ShortcutHelper
import app.manager.PlatformBridge
import java.util.concurrent.CopyOnWriteArrayList

object PackageUpdateChecker {
    private val checkingPackages = CopyOnWriteArrayList<String>()

    fun scheduleCheck(context: Context, uid: Int) {
        AsyncExecutor.executeAfterInit { checkPackages(context, uid) }
    }

    private fun checkPackages(context: Context, uid: Int) {
        checkAllPackages(context, uid)
    }

    fun checkAllPackages(context: Context, uid: Int) {
        val packages = ShortcutHelper.shareAndGamePackages
        for (pkg in packages) {
            checkPackageUpdate(context, uid, pkg)
        }
    }

    private fun checkPackageUpdate(context: Context, uid: Int, packageName: String) {
        // The key joins uid and package name directly, for example uid 10 and "com.a" give
        // "10com.a".
        val key = "${uid}${packageName}"
        // addIfAbsent returns false when another thread is already checking this key, so that
        // check is left to finish alone.
        if (!checkingPackages.addIfAbsent(key)) {
            return
        }
        try {
            if (PackageSupportCache.isPackageSupported(context, packageName)) {
                // Packages that ApkPathUtil reports as game resources for this uid are skipped.
                val isGameRes = ApkPathUtil.isUidGameRes(uid, packageName)
                if (!isGameRes) {
                    val packageInfo: PackageInfo? = PlatformBridge.getInstance().getPackageInfoSafe(uid, packageName, PackageManager.GET_META_DATA)
                    StringBuilder().append("checkPackageUpdate: uid = ").append(uid).append(" packageName = ")
                        .append(packageName).append(" packageInfo = ").append(packageInfo)
                    if (packageInfo != null) {
                        val apkPath = PackageUtil.getApkSourcePath(context, packageName)
                        if (!TextUtils.isEmpty(apkPath)) {
                            // A null applicationInfo also counts as needing an update, because
                            // null never equals a non-empty path.
                            val needUpdate = packageInfo.applicationInfo?.sourceDir != apkPath
                            if (needUpdate) {
                                startUpdateInstall(context, uid, packageName, apkPath)
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            Log.w("PackageUpdateChecker", "checkPackageUpdate failed: uid = $uid packageName = $packageName", e)
        }
        // The key is removed after the try/catch, so a failed check still releases it for later
        // calls.
        checkingPackages.remove(key)
    }

    private fun startUpdateInstall(context: Context, uid: Int, pkg: String, path: String): Boolean {
        return AppLauncher.getInstance()
            .addAppCache(
                context, AppLauncher.InstallParams()
                    .setUserId(uid)
                    .setGameLib(pkg)
                    .setApkPath(path)
                    .setNeedVmCap(true)
                    .setNeedReport(false)
                    .setCheckSdkUpdate(false)
                    .setSelfPackage(false)
            )
    }

}
