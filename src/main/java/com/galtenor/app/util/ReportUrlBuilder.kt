/*
 * Builds a URL string of parameters about an app: package, uid, version code, 32- or 64-bit ABI
 * and optional path ids. createBuilder gathers these app-derived values, and each public variant
 * adds its own flags (shortcut type, auto_start or time) before calling build(). Without a context
 * or app info, only those flags reach the URL.
 */
package com.galtenor.app.util

import android.content.Context
import app.illustration.AppInfo
import java.io.File

/**
 * 应用URL构建器
 */
object ReportUrlBuilder {
    /**
     * 创建URL构建器
     */
    private fun createBuilder(context: Context?, appInfo: AppInfo?): UrlBuilder {
        if (appInfo == null || context == null) {
            return UrlBuilder.create().builder()
        }
        val packageName = appInfo.appPackageName

        var path: String
        var ver: String
        val apkPath = appInfo.apkPath
        val orgApkPath = AppPackageUtils.getApkSourcePath(context, packageName)

        // Uses the installed package's source path and version when the stored apk path is the
        // same, empty or no longer on disk; otherwise it uses the stored file and reads the
        // version code from that file.
        if (apkPath == orgApkPath || apkPath.isNullOrEmpty() || !File(apkPath).exists()) {
            path = orgApkPath
            ver = AppPackageUtils.getVersionCode(context, packageName).toString()
        } else {
            path = apkPath
            ver = AppPackageUtils.getApkVersionCode(
                context, ApkPathUtil.toPath(apkPath)
            ).toString()
        }
        // The ABI is checked against whichever path was chosen above.
        val is64BitApk = ApkAbiUtil.is64BitApk(context, packageName, path)
        val abi = if (is64BitApk) "64" else "32"


        val builder = UrlBuilder.create().builder()
            .param("pkg", packageName)
            .param("uid", appInfo.uid.toString())
            .param("ver", ver)
            .param("abi", abi)

        // path and path1 are added only when the registry returns a nonzero id for this uid and
        // package.
        val path_id = ClonedAppRegistry.get(context).getPathId(appInfo.uid, packageName)
        if (path_id != 0) {
            builder.paramNumber("path", path_id)
        }

        val path1_id = ClonedAppRegistry.get(context).getPath1Id(appInfo.uid, packageName)
        if (path1_id != 0) {
            builder.paramNumber("path1", path1_id)
        }

        return builder
    }

    /**
     * 构建URL
     * @param isShortcut 是否快捷方式入口
     * @param autoStart 是否自动启动
     */
    @JvmStatic
    fun buildUrl(
        context: Context?,
        appInfo: AppInfo?,
        isShortcut: Boolean,
        autoStart: Boolean
    ): String {
        // Flags are added only when true, so a false flag leaves its parameter out instead of
        // sending 0.
        val builder = createBuilder(context, appInfo)
        if (isShortcut) {
            builder.param("type", "1")
        }
        if (autoStart) {
            builder.paramNumber("auto_start", 1)
        }
        return builder.build()
    }

    /**
     * 通过 uid 构建URL
     */
    @JvmStatic
    @JvmOverloads
    fun buildUrlForUid(context: Context?, uid: Int, pkg: String?, autoStart: Boolean = false): String {
        // Builds the AppInfo from uid and package, then always treats the URL as a non-shortcut
        // entry.
        return this.buildUrl(context, AppInfoFactory.create(context, uid, pkg), false, autoStart)
    }

    @JvmStatic
    fun buildUrlForInfo(context: Context?, appInfo: AppInfo?, autoStart: Boolean): String {
        return buildUrl(context, appInfo, false, autoStart)
    }

    @JvmStatic
    fun buildUrlWithTime(
        context: Context?,
        uid: Int,
        pkg: String?,
        time: Long
    ): String {
        // Same app parameters as buildUrl, plus a time parameter and no shortcut or auto_start
        // flag.
        val appInfo = AppInfoFactory.create(context, uid, pkg)
        val builder = createBuilder(context, appInfo)
        builder.paramNumber("time", time)
        return builder.build()
    }
}
