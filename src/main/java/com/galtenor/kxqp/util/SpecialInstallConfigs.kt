/*
 * Applies a one-time special install to a fixed list of packages, gated by the host version and by
 * a preference flag kept per package and uid. specialConfigs maps each package to a factory that
 * builds a fresh RemakeBean of three predicate lambdas. markSpecialIfMatched only sets the flag,
 * while installIfNeeded sets it and may then install through InstallManager. Once the flag is in
 * the "special_logic_config" store, configLimit returns false and both public methods stop for
 * that package and uid.
 */
package com.galtenor.kxqp.util

import android.content.Context
import ed.VersionUtil
import r7.InstallManager
import s7.CloneManagerAccess
import t1.PrefsHolder

object SpecialInstallConfigs {

    /**
     * Entries without a second argument get a version floor of 0, so any installed version code
     * passes versionLimit. com.mobile.legends needs at least 17848553.
     */
    private val specialConfigs: Map<String, () -> RemakeBean> = mapOf(
        newSpecialConfig("com.mobile.legends", 17848553),
        newSpecialConfig("com.igg.android.lordsmobile"),
        newSpecialConfig("com.ss.android.ugc.trill"),
        newSpecialConfig("com.zhiliaoapp.musically")
    )

    fun markSpecialIfMatched(context: Context, uid: Int, packageName: String) {
        if (packageName !in specialConfigs.keys) return
        val config = specialConfigs[packageName]?.invoke() ?: return
        if (config.newVersionLimit(context) && config.configLimit(context, uid)) {
            markSpecialInstalled(context, uid, packageName)
        }
    }

    fun installIfNeeded(context: Context, uid: Int, packageName: String, apkPath: String) {
        if (packageName !in specialConfigs.keys) return
        val config = specialConfigs[packageName]?.invoke() ?: return
        if (!config.newVersionLimit(context)) return
        if (!config.configLimit(context, uid)) return

        markSpecialInstalled(context, uid, packageName)
        // The flag is already written when this lookup runs. A missing package or a version below
        // the floor therefore still ends the special install for this uid.
        val packageInfo = CloneManagerAccess.get().getPackageInfo(uid, packageName, 0) ?: return
        if (config.versionLimit(VersionUtil.getVersionCode(packageInfo))) {
            installSpecialApk(context, uid, packageName, apkPath)
        }
    }

    private data class RemakeBean(
        val newVersionLimit: (Context) -> Boolean,
        val versionLimit: (Long) -> Boolean,
        val configLimit: (Context, Int) -> Boolean
    )

    private fun markSpecialInstalled(context: Context, uid: Int, packageName: String) {
        PrefsHolder.putBoolean(context, "special_logic_config", buildInstallFlagKey(packageName, uid), true)
    }

    private fun isNotInstallFlagged(context: Context, uid: Int, packageName: String): Boolean {
        return !PrefsHolder.getBoolean(context, "special_logic_config", buildInstallFlagKey(packageName, uid), false)
    }

    private fun buildInstallFlagKey(packageName: String, uid: Int): String {
        // Keys include the uid, so each uid is flagged separately. For uid 10,
        // com.ss.android.ugc.trill becomes "com.ss.android.ugc.trill_10" and com.mobile.legends
        // becomes "cml_special_install_flag_com.mobile.legends_10".
        return when (packageName) {
            "com.mobile.legends" -> "cml_special_install_flag_${packageName}_$uid"
            "com.igg.android.lordsmobile" -> "igg_special_install_flag_${packageName}_$uid"
            else -> "${packageName}_$uid"
        }
    }

    private fun installSpecialApk(context: Context, uid: Int, packageName: String, apkPath: String): Boolean {
        // Only the fourth request flag depends on the APK. It is true when ApkPathHelper reports a
        // split APK or ObbUtil reports OBB data for the path.
        return InstallManager.getInstance().installWithRequest(
            context,
            InstallManager.InstallRequest()
                .setUid(uid)
                .setPackageName(packageName)
                .setApkPath(apkPath)
                .setFlagOne(true)
                .setFlagTwo(false)
                .setFlagThree(false)
                .setFlagFour(ApkPathHelper.isSplitApk(apkPath) || ObbUtil.hasObb(context, apkPath))
                .setFlagFive(false)
                .setFlagSix(false)
        )
    }

    private fun checkVersionLimit(context: Context, packageName: String): Boolean {
        val hostVersion = VersionHelper.getHostVersion(context)
        // The host-version gate is inclusive. With host version 520, com.mobile.legends fails (520
        // > 504) while the other two named packages pass (520 <= 543). com.igg.android.lordsmobile
        // falls to else, so it never passes, and both public methods return early for it.
        return when (packageName) {
            "com.mobile.legends" -> hostVersion <= 504
            "com.ss.android.ugc.trill", "com.zhiliaoapp.musically" -> hostVersion <= 543
            else -> false
        }
    }

    private fun isPackageEnabled(packageName: String, context: Context): Boolean {
        return checkVersionLimit(context, packageName)
    }

    private fun isVersionAtLeast(versionLimit: Long, l: Long): Boolean {
        return l >= versionLimit
    }

    private fun checkConfigLimit(packageName: String, context: Context, uid: Int): Boolean {
        return isNotInstallFlagged(context, uid, packageName)
    }

    private fun createConfigEntry(packageName: String, versionLimit: Long): RemakeBean {
        return RemakeBean(
            newVersionLimit = { context -> isPackageEnabled(packageName, context) },
            versionLimit = { l -> isVersionAtLeast(versionLimit, l) },
            configLimit = { context, i -> checkConfigLimit(packageName, context, i) }
        )
    }

    private fun newSpecialConfig(packageName: String, versionLimit: Long = 0): Pair<String, () -> RemakeBean> {
        return packageName to { createConfigEntry(packageName, versionLimit) }
    }

    fun getSpecialFlags(packageName: String): Int {
        // Only these three packages get a non-zero value. com.igg.android.lordsmobile and every
        // other name get 0.
        return when (packageName) {
            "com.mobile.legends", "com.ss.android.ugc.trill", "com.zhiliaoapp.musically" -> 4194304
            else -> 0
        }
    }
}
