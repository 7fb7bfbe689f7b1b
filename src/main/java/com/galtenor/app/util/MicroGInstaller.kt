/*
 * Unpacks a bundled MicroG APK from assets into app-private storage and installs or updates it
 * into the space of a given uid. scheduleMicroG picks install and update checks from the place
 * code and AbTestManager flags. It drops a uid that is already pending and queues installMicroG on
 * ThreadUtil.runAsyncSerial. installMicroG calls prepareApk, which copies the asset through
 * xorCopy into a temp file and renames it over base.apk, then hands that path to AppLauncher. Two
 * preference keys in "app_info" track versions: curr_package_vc_ for the extracted file and
 * curr_install_package_vc_ for the installed copy.
 */
package com.galtenor.app.util

import android.content.Context
import app.illustration.SettingsStore
import app.launch.AppLauncher
import ext.PackageInfoUtil
import prefs.PrefsUtil
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.CopyOnWriteArrayList

/**
 * MicroG 安装器
 * 
 * 负责将 assets 中的 MicroG 安装包释放到本地，并按需安装或更新到指定 uid 的空间中。
 * 
 * 功能说明：
 * - 检查 MicroG 是否已安装
 * - 根据版本号决定是否需要更新
 * - 管理 APK 文件的复制（按字节异或还原）
 * - 将 MicroG 安装到指定的空间（uid）中
 */
object MicroGInstaller {

    /**
     * Holds a single entry keyed by package name; installMicroG looks up "com.google.android.gms"
     * with !!, so that key must stay in this map.
     */
    private val packageConfigs: Map<String, ApkConfig> = mapOf(
        createPackageEntry(packageName = "com.google.android.gms", versionCode = 250932027, assetsName = "cgs.so")
    )
    
    /**
     * 等待安装的 uid 列表
     * 
     * 用于避免重复安装：如果同一个 uid 正在等待安装 MicroG，
     * 则不会重复添加到列表中。
     */
    private val pendingUids = CopyOnWriteArrayList<Int>()

    /**
     * 安装 MicroG
     * 
     * 执行流程：
     * 1. 检查当前应用是否需要处理（place 为 1 时直接处理）
     * 2. 检查 MicroG 是否已安装到指定 uid
     * 3. 如果需要安装或更新，则执行安装流程
     * 4. 安装成功后保存安装版本号，安装检测时再对当前应用做后续处理
     * 
     * @param uid 空间用户 ID
     * @param context 应用上下文
     * @param addPackageName 当前处理的应用包名
     * @param place 调用位置标识
     * @param checkInstall 是否检查并执行安装（如果未安装则安装）
     * @param checkUpdate 是否检查并执行更新（如果已安装但版本过低则更新）
     */
    private fun installMicroG(uid: Int, context: Context, addPackageName: String, place: Int, checkInstall: Boolean, checkUpdate: Boolean) {
        // Any exception is swallowed here so the pendingUids removal below still runs; a failed
        // install records no version, so a later schedule for the same uid tries again.
        runCatching {
            // Place 1 skips the whitelist check; other places proceed only for packages
            // AppWhitelistUtil accepts.
            val shouldContinue = AppWhitelistUtil.shouldHandlePackage(context, addPackageName) || place == 1
            if (shouldContinue) {
                val info = packageConfigs["com.google.android.gms"]!!
                val gmsPackageName = info.packageName
                // A null result means MicroG is not installed in this uid's space, which is the
                // install case.
                val packageInfo = SettingsStore.getInstance().getPackageInfoForUser(uid, gmsPackageName, 0)
                // Update case: when no install has been recorded, the stored value defaults to the
                // installed package's own version code. Example: a stored 250000000 is below
                // 250932027, so an update runs; an equal value skips it.
                val isNeedInstall = (checkInstall && packageInfo == null) || (checkUpdate && packageInfo != null && run {
                    val installVersionCode = PrefsUtil.getLong(
                        context,
                        "app_info",
                        "curr_install_package_vc_${info.packageName}",
                        PackageInfoUtil.getVersionCode(packageInfo)
                    )
                    installVersionCode < info.versionCode
                })
                if (isNeedInstall) {
                    // Must come before the install so that the path passed below points to an
                    // extracted APK matching info.versionCode.
                    prepareApk(context, info)
                    val result = AppLauncher.getInstance().addAppWithOptions(
                        context,
                        AppLauncher.InstallOptions()
                            .setAddSpace(uid)
                            .setPkgName(gmsPackageName)
                            .setApkPath(getApkPath(context, info))
                            .setSelfApk(true)
                            .setCheckSdkUpdate(false)
                            .setUpdateCaps(true)
                            .setRecordAdd(false)
                            .setSkipSupportCheck(true)
                    )
                    // The installed version is recorded only on success. App data for
                    // addPackageName is cleared whenever checkInstall was set, even when this pass
                    // was an update.
                    if (result) {
                        PrefsUtil.putLong(context, "app_info", "curr_install_package_vc_${info.packageName}", info.versionCode)
                        if (checkInstall) {
                            AppDataCleaner.clearAppData(context, uid, addPackageName)
                        }
                    }
                }
            }
        }
        // Frees the uid so a later scheduleMicroG call can queue it again, whether or not anything
        // was installed.
        pendingUids.remove(uid)
    }

    /**
     * Compares against the version of the extracted file, not the installed one; the default of 0
     * makes any configured version count as newer when nothing has been recorded.
     */
    private fun isUpdateNeeded(context: Context, info: ApkConfig): Boolean {
        return info.versionCode > PrefsUtil.getLong(context, "app_info", "curr_package_vc_${info.packageName}", 0L)
    }

    private fun getApkPath(context: Context, info: ApkConfig): String {
        return "${context.filesDir}/inner/${info.packageName}/base.apk"
    }

    private fun isApkPresent(context: Context, info: ApkConfig): Boolean {
        return File(getApkPath(context, info)).exists()
    }

    /**
     * An existing, current file is only marked read-only again; a missing file is always copied,
     * whatever version is recorded.
     */
    private fun prepareApk(context: Context, info: ApkConfig) {
        if (isApkPresent(context, info)) {
            if (isUpdateNeeded(context, info)) {
                copyApkFromAssets(context, info)
            }
            File(getApkPath(context, info)).setReadOnly()
        } else {
            copyApkFromAssets(context, info)
        }
    }

    private fun createPackageEntry(packageName: String, versionCode: Long, assetsName: String): Pair<String, ApkConfig> {
        return packageName to ApkConfig(packageName, versionCode, assetsName)
    }

    /**
     * Failures are swallowed, leaving any previous base.apk and version record in place.
     */
    private fun copyApkFromAssets(context: Context, info: ApkConfig) {
        runCatching {
            context.assets.open(info.assetsName).use {
                val dstFile = File(getApkPath(context, info))
                val parentFile = dstFile.parentFile
                // Creates the inner/<package> directory on first use.
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs()
                }
                val tmpDstFile = File(dstFile.absolutePath + ".tmp")
                // Removes a leftover temp file from an earlier interrupted copy.
                if (tmpDstFile.exists()) {
                    tmpDstFile.delete()
                }
                tmpDstFile.outputStream().use { dstOutputStream ->
                    xorCopy(it, dstOutputStream)
                    // xorCopy has already closed the output, so the temp file is complete before
                    // it replaces base.apk. The extracted version is recorded only after this
                    // step.
                    dstFile.delete()
                    tmpDstFile.renameTo(dstFile)
                    dstFile.setReadOnly()
                    PrefsUtil.putLong(context, "app_info", "curr_package_vc_${info.packageName}", info.versionCode)
                }
            }
        }
    }

    /**
     * Each byte read is XORed with 1, which flips its lowest bit; for example 0x50 becomes 0x51.
     * Both streams are closed on return.
     */
    private fun xorCopy(inputStream: InputStream, outputStream: OutputStream) {
        inputStream.use { input ->
            outputStream.use { output ->
                val buffer = ByteArray(1024)
                var read: Int
                while (input.read(buffer).also { read = it } != -1) {
                    // Only the first read bytes are transformed and written, because the last
                    // chunk may fill less than the 1024-byte buffer.
                    for (i in 0 until read) {
                        buffer[i] = (buffer[i].toInt() xor 1).toByte()
                    }
                    output.write(buffer, 0, read)
                }
            }
        }
    }

    /**
     * 调度 MicroG 安装/更新任务
     * 
     * 安装检测条件：
     * - place=1：AbTestManager.isCheckD()
     * - place=2：AbTestManager.isCheckC() 或 AbTestManager.isCheckD()
     * - place=3：AbTestManager.isCheckE()，并且始终执行更新检测
     * 
     * 防重复机制：
     * - 如果同一个 uid 正在等待安装 MicroG，则不会重复添加
     * 
     * @param context 应用上下文
     * @param uid 空间用户 ID
     * @param addPackageName 当前处理的应用包名
     * @param place 调用位置标识
     */
    fun scheduleMicroG(context: Context, uid: Int, addPackageName: String, place: Int) {
        // The update check applies only to place 3.
        val updateCheck = place == 3
        // An unknown place yields false here and false for updateCheck, so nothing is scheduled.
        val installCheck = when (place) {
            1 -> {
                AbTestManager.isCheckD()
            }
            2 -> {
                AbTestManager.isCheckC() || AbTestManager.isCheckD()
            }
            3 -> {
                AbTestManager.isCheckE()
            }
            else -> {
                false
            }
        }
        if (installCheck || updateCheck) {
            // addIfAbsent returns false when the uid is already queued, so repeat calls are
            // dropped until installMicroG removes it.
            if (!pendingUids.addIfAbsent(uid)) {
                return
            }
            val finalUpdateCheck = updateCheck
            ThreadUtil.runAsyncSerial {
                installMicroG(uid, context, addPackageName, place, installCheck, finalUpdateCheck)
            }
        }
    }

    /**
     * versionCode is compared against both preference records, and assetsName is the asset opened
     * by copyApkFromAssets.
     */
    class ApkConfig(val packageName: String, val versionCode: Long, val assetsName: String, private val enabled: Boolean = true)
}
