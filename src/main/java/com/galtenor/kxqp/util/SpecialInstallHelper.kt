/*
 * Applies one-time special handling to a few packages for each user. rulesByPackage maps each
 * package name to a factory for a RemakeBean that holds three checks: a new-user version ceiling,
 * a minimum installed version code, and a SharedPreferences flag that is still unset.
 * markIfEligible only records the flag. installIfEligible records the flag and then, if the
 * installed version meets the minimum, hands the APK to AppLauncher with fixed install parameters.
 * Because the flag is set before the version check, a package that fails that check is not tried
 * again for the same user.
 */
package com.galtenor.kxqp.util

import android.content.Context
import app.util.text.getCompatVersionCode
import app.applist.AppLauncher
import app.manager.PlatformBridge
import app.prefs.SpManager

object SpecialInstallHelper {

    private data class RemakeBean(
        val newVersionLimit: (context: Context) -> Boolean, //用于检测新用户的版本是否在此处
        val versionLimit: (variantCode: Long) -> Boolean,  //用于检测App版本是否符合条件
        val configLimit: (context: Context, userId: Int) -> Boolean, //用于检测当前是否已经安装过了
    )

    /**
     * Values are lambdas, so each lookup builds a fresh RemakeBean. checkVersionLimit has no
     * branch for lordsmobile, so that entry's newVersionLimit is always false.
     */
    private val rulesByPackage = mapOf(
        createRule("com.mobile.legends", 17848553L),
        createRule("com.igg.android.lordsmobile"),
        createRule("com.ss.android.ugc.trill"),
        createRule("com.zhiliaoapp.musically"),
    )

    /**
     * Independent of rulesByPackage: three packages get this fixed value and every other package,
     * lordsmobile included, gets 0.
     */
    fun getFlagForPackage(packageName: String): Int {
        return when (packageName) {
            "com.mobile.legends", "com.ss.android.ugc.trill", "com.zhiliaoapp.musically" -> 4194304
            else -> 0
        }
    }

    fun markIfEligible(context: Context, uid: Int, packageName: String) {
        val rule = rulesByPackage[packageName]?.invoke() ?: return
        // The installed version code is not checked here, only the new-user version and the unset
        // flag.
        if (rule.newVersionLimit(context) && rule.configLimit(context, uid)) {
            setInstallFlag(context, uid, packageName)
        }
    }

    fun installIfEligible(context: Context, uid: Int, packageName: String, apkPath: String) {
        //把定义的规则转换为 remakeBean
        val rule = rulesByPackage[packageName]?.invoke()
        //如果是新用户版本超过了则不处理,直接返回
        if (rule?.newVersionLimit(context) != true) return

        //判断规则,获得是否已经安装过
        // 是否已经安装过了
        if (!rule.configLimit(context, uid)) return

        // 标注当前已经安装过了
        setInstallFlag(context, uid, packageName)
        // If the package info is unavailable, the flag stays set and no install happens.
        val pkgInfo = PlatformBridge.getInstance().getPackageInfoSafe(uid, packageName, 0) ?: return
        val versionCode = pkgInfo.getCompatVersionCode()
        // For com.mobile.legends, version code 17848552 is rejected and 17848553 passes. Other
        // packages use the default minimum 0, so any version passes.
        if (rule.versionLimit.invoke(versionCode)) {
            installSpecial(context, uid, packageName, apkPath)
        }
    }

    /**
     * Pairs the package name with a factory, ready for mapOf; the default versionLimit of 0
     * accepts any non-negative version code.
     */
    private fun createRule(pkgName: String, versionLimit: Long = 0L) = pkgName to { createRemakeRule(pkgName, versionLimit) }

    private fun createRemakeRule(pkgName: String, versionLimit: Long) = RemakeBean(
        newVersionLimit = { checkVersionLimit(it, pkgName) },
        versionLimit = { it >= versionLimit },
        configLimit = { context, userId -> isInstallFlagUnset(context, userId, pkgName) }
    )

    /**
     * A new-user version of 504 passes for com.mobile.legends and 505 fails; the two other listed
     * packages allow up to 543.
     */
    private fun checkVersionLimit(context: Context, pkgName: String): Boolean {
        val version = NewUserVersionHelper.getNewUserVersion(context)
        return when (pkgName) {
            "com.mobile.legends" -> version <= 504
            "com.zhiliaoapp.musically", "com.ss.android.ugc.trill" -> version <= 543
            else -> false
        }
    }

    /**
     * The Boolean from addAppCache is ignored by installIfEligible.
     */
    private fun installSpecial(
        context: Context,
        originalUserId: Int,
        pkgName: String,
        apkPath: String,
    ): Boolean {
        return AppLauncher.getInstance().addAppCache(
            context,
            AppLauncher.InstallParams()
                .setUserId(originalUserId)
                .setGameLib(pkgName)
                .setApkPath(apkPath)
                .setNeedVmCap(true)
                .setNeedReport(false)
                .setCheckSdkUpdate(false)
                .setSelfPackage(ApkPathUtil.isGameResOrInnerPath(apkPath) || ObbUtil.isObbPath(context, apkPath))
                .setHasExtra(false)
                .setNeedBind(false)
        )
    }

    /**
     * Stored in the "special_logic_config" preferences under a key scoped to both package and
     * user.
     */
    private fun setInstallFlag(context: Context, userId: Int, pkgName: String) {
        SpManager.putSpBoolean(context, "special_logic_config", buildFlagKey(pkgName, userId), true)
    }

    private fun isInstallFlagUnset(context: Context, userId: Int, pkgName: String): Boolean {
        return !SpManager.getSpBoolean(context, "special_logic_config", buildFlagKey(pkgName, userId), false)
    }

    /**
     * For user 0, com.mobile.legends gives "cml_special_install_flag_com.mobile.legends_0", while
     * com.ss.android.ugc.trill gives just "com.ss.android.ugc.trill_0".
     */
    private fun buildFlagKey(pkgName: String, userId: Int): String {
        return when (pkgName) {
            "com.mobile.legends" -> "cml_special_install_flag_${pkgName}_$userId"
            "com.igg.android.lordsmobile" -> "igg_special_install_flag_${pkgName}_$userId"
            else -> "${pkgName}_$userId"
        }
    }

}
