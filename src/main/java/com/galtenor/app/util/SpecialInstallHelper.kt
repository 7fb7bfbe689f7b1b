/*
 * Decides whether selected packages get a special install and records that decision per package
 * and uid in the special_logic_config preferences. Each entry in configLimits builds a RemakeBean
 * of three checks: the host version code is within a per-package ceiling, the stored flag for this
 * uid is still unset, and the stored version code meets a minimum. markSpecialInstalled applies
 * the first two checks and only sets the flag, while handleInstall applies them, sets the flag and
 * then reinstalls through AppLauncher when the version check passes. Because the flag is set
 * before anything else happens, a later call for the same package and uid stops at the second
 * check.
 */
package com.galtenor.app.util

import android.content.Context
import app.illustration.SettingsStore
import app.launch.AppLauncher
import common.PackageInfoUtil
import host.HostVersion
import prefs.PrefsHelper

/**
 * 特殊应用安装辅助工具
 *
 * 按包名判断是否需要对特定应用做特殊安装处理
 */
object SpecialInstallHelper {

    // 配置限制映射
    private val configLimits: Map<String, () -> RemakeBean> = mapOf(
        createLimitEntry("com.mobile.legends", 17848553L),
        createLimitEntry("com.igg.android.lordsmobile", 0L),
        createLimitEntry("com.ss.android.ugc.trill", 0L),
        createLimitEntry("com.zhiliaoapp.musically", 0L)
    )

    // 特殊安装标志位
    private const val FLAG_SPECIAL_INSTALL = 4194304

    /**
     * Only three package names get the flag here; com.igg.android.lordsmobile, although it has a
     * configLimits entry, gets 0.
     */
    fun getInstallFlag(packageName: String): Int {
        return when (packageName) {
            "com.mobile.legends",
            "com.ss.android.ugc.trill",
            "com.zhiliaoapp.musically" -> FLAG_SPECIAL_INSTALL
            else -> 0
        }
    }

    /**
     * 标记特殊应用已安装
     */
    fun markSpecialInstalled(context: Context, uid: Int, packageName: String) {
        if (!configLimits.containsKey(packageName)) {
            return
        }

        val limitCallback = configLimits[packageName] ?: return
        val limit = limitCallback.invoke()
        // Both the host version check and the unset-flag check must pass before the flag is
        // written.
        if (!limit.newVersionLimit.invoke(context)) {
            return
        }
        if (!limit.configLimit.invoke(context, uid)) {
            return
        }

        setSpecialFlag(context, uid, packageName)
    }

    /**
     * 处理特殊应用安装
     */
    fun handleInstall(context: Context, uid: Int, packageName: String, apkPath: String) {
        if (!configLimits.containsKey(packageName)) {
            return
        }

        val limitCallback = configLimits[packageName] ?: return
        val limit = limitCallback.invoke()
        if (!limit.newVersionLimit.invoke(context)) {
            return
        }
        if (!limit.configLimit.invoke(context, uid)) {
            return
        }

        setSpecialFlag(context, uid, packageName)

        // The version code comes from the SettingsStore record for the uid, and with no record
        // nothing is installed even though the flag is already set; for example,
        // com.mobile.legends at 17848553 or higher installs, while the other entries have a
        // minimum of 0, so any stored version passes.
        val info = SettingsStore.getInstance().getPackageInfo(uid, packageName, 0)
        if (info != null) {
            val versionCode = PackageInfoUtil.getVersionCode(info)
            if (limit.versionLimit.invoke(versionCode)) {
                installSpecialApk(context, uid, packageName, apkPath)
            }
        }
    }

    private fun installSpecialApk(context: Context, uid: Int, packageName: String, apkPath: String): Boolean {
        // The APK is marked as a self APK when it is a split APK or has OBB data.
        val options = AppLauncher.InstallOptions()
            .setAddSpace(uid)
            .setPkgName(packageName)
            .setApkPath(apkPath)
            .setUpdateCaps(true)
            .setRecordAdd(false)
            .setCheckSdkUpdate(false)
            .setSelfApk(ApkPathUtil.isSplitApk(apkPath) || ObbUtil.hasObb(context, apkPath))
            .setExtraFlag(false)
            .setExclusiveFlag(false)
        return AppLauncher.getInstance().addAppWithOptions(context, options)
    }

    private fun setSpecialFlag(context: Context, uid: Int, packageName: String) {
        PrefsHelper.putBoolean(
            context,
            "special_logic_config",
            buildFlagKey(packageName, uid),
            true
        )
    }

    private fun isSpecialFlagUnset(context: Context, uid: Int, packageName: String): Boolean {
        return !PrefsHelper.getBoolean(
            context,
            "special_logic_config",
            buildFlagKey(packageName, uid),
            false
        )
    }

    private fun buildFlagKey(packageName: String, uid: Int): String {
        // Two packages get prefixed keys and the rest use the package name and uid; for example,
        // uid 3 with com.ss.android.ugc.trill gives com.ss.android.ugc.trill_3.
        return when (packageName) {
            "com.mobile.legends" -> "cml_special_install_flag_${packageName}_$uid"
            "com.igg.android.lordsmobile" -> "igg_special_install_flag_${packageName}_$uid"
            else -> "${packageName}_$uid"
        }
    }

    private fun createLimitEntry(
        packageName: String,
        versionLimit: Long = 0L
    ): Pair<String, () -> RemakeBean> {
        // The lambda defers createConfig until its map entry is looked up and invoked, so each
        // lookup builds a fresh RemakeBean.
        return packageName to {
            createConfig(packageName, versionLimit)
        }
    }

    private fun createConfig(packageName: String, versionLimit: Long): RemakeBean {
        return RemakeBean(
            newVersionLimit = { context -> isPackageAllowed(packageName, context) },
            versionLimit = { version -> isVersionAtLeast(versionLimit, version) },
            configLimit = { context, uid -> isFlagAllowed(packageName, context, uid) }
        )
    }

    private fun isPackageAllowed(packageName: String, context: Context): Boolean {
        return checkVersionLimit(context, packageName)
    }

    private fun isVersionAtLeast(limit: Long, versionCode: Long): Boolean {
        return versionCode >= limit
    }

    private fun isFlagAllowed(packageName: String, context: Context, uid: Int): Boolean {
        return isSpecialFlagUnset(context, uid, packageName)
    }

    /**
     * 检查版本限制
     */
    private fun checkVersionLimit(context: Context, packageName: String): Boolean {
        // Example: host version 540 allows trill and musically (ceiling 543) but not
        // com.mobile.legends (ceiling 504); lordsmobile always returns false, so its calls stop
        // here.
        val version = HostVersion.getVersionCode(context)
        return when (packageName) {
            "com.mobile.legends" -> version <= 504
            "com.ss.android.ugc.trill" -> version <= 543
            "com.zhiliaoapp.musically" -> version <= 543
            "com.igg.android.lordsmobile" -> false
            else -> false
        }
    }

    /**
     * Holds the three checks as lambdas bound to one package name and one minimum version code.
     */
    private data class RemakeBean(
        val newVersionLimit: (Context) -> Boolean,
        val versionLimit: (Long) -> Boolean,
        val configLimit: (Context, Int) -> Boolean
    )
}
