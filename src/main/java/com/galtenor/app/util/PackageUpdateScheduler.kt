/*
 * Checks the packages in LaunchPackages.updatePackages, and reinstalls a package in a space only
 * when it is already installed there and the host APK path has changed. A list of in-progress keys
 * drops a second check for the same uid and package while the first is running, rather than
 * waiting for it. Exceptions inside a check are caught and discarded. The key is always released
 * afterwards.
 */
package com.galtenor.app.util

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import app.illustration.SettingsStore
import app.launch.AppLauncher
import app.launch.LaunchPackages
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 包更新检查调度器
 *
 * 检查包更新，同一空间同一包名的检查不会重复执行
 */
object PackageUpdateScheduler {

    /**
     * Holds the uid-plus-package keys of checks in progress; addIfAbsent makes claiming a key
     * atomic.
     */
    private val runningPackages = CopyOnWriteArrayList<String>()

    /**
     * 在后台线程检查所有需要处理的包是否需要更新
     *
     * @param context Context
     * @param uid 空间ID
     */
    fun checkAllPackagesAsync(context: Context, uid: Int) {
        // The whole loop runs as one background task, one package after another.
        ThreadUtil.runInBackground {
            checkAllPackages(context, uid)
        }
    }

    /**
     * 检查所有需要处理的包是否需要更新
     *
     * @param context Context
     * @param uid 空间ID
     */
    fun checkAllPackages(context: Context, uid: Int) {
        LaunchPackages.updatePackages.forEach { packageName ->
            checkPackageUpdate(context, uid, packageName)
        }
    }

    /**
     * 检查单个包是否需要更新
     *
     * 检查逻辑：
     * 1. 包是否启用
     * 2. 分身中是否已有有效路径
     * 3. 分身中是否已安装
     * 4. 源路径是否与当前路径不同（已更新）
     *
     * @param context Context
     * @param uid 空间ID
     * @param packageName 包名
     */
    private fun checkPackageUpdate(context: Context, uid: Int, packageName: String) {
        val key = uid.toString() + packageName
        // A concurrent duplicate returns at once and is not retried later.
        if (!runningPackages.addIfAbsent(key)) {
            return
        }

        // runCatching catches any Throwable, so the removal below always runs.
        runCatching {
            // 检查1：包是否启用
            if (!PackageSupportCache.isEnabled(context, packageName)) {
                return@runCatching
            }
            // 检查2：分身中是否已有有效路径
            if (PathChecker.hasValidPath(uid, packageName)) {
                return@runCatching
            }

            // 检查3：分身中是否已安装
            val packageInfo = SettingsStore.getInstance()
                .getPackageInfo(uid, packageName, PackageManager.GET_META_DATA)
            "checkPackageUpdate: uid = $uid packageName = $packageName packageInfo = $packageInfo"
            // Unlike PackageUpdateChecker, a package missing from the space is not installed here.
            if (packageInfo == null) {
                return@runCatching
            }

            // 检查4：源路径是否与当前路径不同（已更新）
            val newApkPath = AppPackageUtils.getApkSourcePath(context, packageName)
            if (TextUtils.isEmpty(newApkPath)) return@runCatching

            val applicationInfo = packageInfo.applicationInfo
            // A null applicationInfo does not match, so it falls through to the install.
            if (applicationInfo?.sourceDir == newApkPath) {
                return@runCatching
            }

            // 需要更新，触发安装
            installPackageUpdate(context, uid, packageName, newApkPath)
        }

        // Releases the key so a later call can check this pair again.
        runningPackages.remove(key)
    }

    /**
     * 安装/更新包
     */
    private fun installPackageUpdate(context: Context, uid: Int, packageName: String, newApkPath: String?): Boolean {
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
