/*
 * Wraps PackageManager lookups for installed packages and for APK files on disk, and turns
 * failures into null, an empty string, 0 or false. Installed-package helpers go through
 * getPackageInfo or getApplicationInfo, and archive helpers go through getApkPackageInfo. Label,
 * icon, version and name helpers just read fields of those results. getApkSourcePath and
 * hasMultipleApkFiles also probe the file system around the package's APK location.
 */
package com.galtenor.app.util

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.text.TextUtils
import app.util.text.getApplicationInfoCompat
import app.util.text.getCompatVersionCode
import app.util.text.getPackageArchiveInfoCompat
import app.util.text.getPackageInfoCompat
import app.util.text.orDefault
import java.io.File

object AppPackageUtils {

    @JvmStatic
    fun getAppLabel(context: Context, pkgName: String? = context.packageName): String {
        val info = getPackageInfo(context, pkgName)
        return info?.applicationInfo?.loadLabel(context.packageManager)?.toString() ?: ""
    }

    @JvmStatic
    fun getApkLabel(context: Context, apkFilepath: String?): String {
        val info = getApkPackageInfo(context, apkFilepath)
        return info?.applicationInfo?.loadLabel(context.packageManager)?.toString() ?: ""
    }

    @JvmStatic
    fun getApplicationInfo(context: Context, packageName: String?): ApplicationInfo? {
        return try {
            // Only NameNotFoundException is caught here. A null packageName stops at the !! before
            // the lookup runs, so callers must pass a non-null name.
            context.packageManager.getApplicationInfoCompat(packageName!!, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            "getApplicationInfo: $e"
            null
        }
    }

    @JvmStatic
    fun getApkApplicationInfo(context: Context, apkFilepath: String?): ApplicationInfo? {
        return getApkPackageInfo(context, apkFilepath)?.applicationInfo
    }

    @JvmStatic
    fun getApkSourcePath(context: Context, pkgName: String): String {
        if (TextUtils.isEmpty(pkgName)) return ""

        val appInfo = getApplicationInfo(context, pkgName) ?: return ""

        // The reported sourceDir wins whenever it is set and the file exists; the guessed paths
        // below are only fallbacks.
        if (!TextUtils.isEmpty(appInfo.sourceDir) && File(appInfo.sourceDir).exists()) {
            return appInfo.sourceDir
        }

        val isLollipop = AndroidVersion.isAtLeastLollipop()
        if (isLollipop) {
            val path = "/data/app/$pkgName-1/base.apk"
            if (File(path).exists()) return path
        } else {
            val path = "/data/app/$pkgName.apk"
            if (File(path).exists()) return path
        }

        val prefix = "/data/app/$pkgName"
        // Probes suffixes 1 to 99 in order and returns the first file that exists. Example: for
        // package a.b on Lollipop or later, the candidates run from /data/app/a.b-1/base.apk to
        // /data/app/a.b-99/base.apk. Older releases use /data/app/a.b-1.apk and so on.
        for (i in 1..99) {
            val path = if (isLollipop) {
                "$prefix-$i/base.apk"
            } else {
                "$prefix-$i.apk"
            }
            if (File(path).exists()) return path
        }

        // Empty when neither the lookup nor any probe finds a file.
        return ""
    }

    @JvmStatic
    fun getPackageInfo(context: Context, packageName: String?): PackageInfo? {
        return try {
            context.packageManager.getPackageInfoCompat(packageName!!, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            "getPackageInfo: $e"
            null
        }
    }

    @JvmStatic
    fun getApkPackageInfo(context: Context, apkFilepath: String?): PackageInfo? {
        var packageInfo: PackageInfo? = null
        try {
            // Unlike the installed-package lookups, any exception here, including a null path at
            // the !!, ends in a null result.
            packageInfo = context.packageManager.getPackageArchiveInfoCompat(apkFilepath!!, PackageManager.GET_META_DATA)
            if (packageInfo != null) {
                // Pointing both source paths at the archive lets loadLabel and loadIcon, in
                // getApkLabel and getApkIcon, read resources from that file.
                packageInfo.applicationInfo?.let { appInfo ->
                    appInfo.sourceDir = apkFilepath
                    appInfo.publicSourceDir = apkFilepath
                }
            }
        } catch (e: Exception) {
            "getPackageInfoWithApkPath: $e"
        }
        return packageInfo
    }

    @JvmStatic
    fun getApkPackageName(context: Context, apkFilepath: String?): String {
        return getApkApplicationInfo(context, apkFilepath)?.packageName.orDefault("")
    }

    @JvmStatic
    fun isLaunchable(context: Context, packageName: String?): Boolean {
        if (TextUtils.isEmpty(packageName)) return false
        var intent: Intent? = null
        try {
            // Any exception is printed and treated as not launchable; only a non-null launch
            // intent returns true.
            intent = context.packageManager.getLaunchIntentForPackage(packageName!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return intent != null
    }

    @JvmStatic
    fun isInstalled(context: Context, packageName: String?): Boolean {
        // The empty check runs first, so a null or empty name returns false without reaching the
        // !! in getApplicationInfo.
        return !TextUtils.isEmpty(packageName)
                && getApplicationInfo(context, packageName) != null
    }

    @JvmStatic
    fun hasMultipleApkFiles(context: Context, packageName: String?): Boolean {
        val appInfo = getApplicationInfo(context, packageName) ?: return false

        val sourceFile = File(appInfo.sourceDir)
        if (!sourceFile.exists()) return false

        // A file sourceDir is checked through its parent directory and a directory sourceDir
        // through itself; anything else returns false.
        val fileDir = when {
            sourceFile.isFile -> sourceFile.parentFile
            sourceFile.isDirectory -> sourceFile
            else -> null
        } ?: return false

        if (!fileDir.exists()) return false

        // listFiles returns null on I/O failure, which counts as 0. Example: base.apk plus one
        // more .apk gives 2, so the result is true.
        val apkCount = fileDir.listFiles { _, name -> name.endsWith(".apk") }?.size ?: 0
        return apkCount > 1
    }

    fun getVersionCode(context: Context, packageName: String?): Int {
        // A missing package gives 0 through orDefault.
        return getPackageInfo(context, packageName)?.getCompatVersionCode()?.toInt().orDefault(0)
    }

    fun getApkVersionCode(context: Context, apkFilepath: String?): Int {
        return getApkPackageInfo(context, apkFilepath)?.getCompatVersionCode()?.toInt().orDefault(0)
    }

    fun getVersionName(context: Context, packageName: String?): String {
        return getPackageInfo(context, packageName)?.versionName.orDefault("")
    }

    fun getAppIcon(context: Context): Drawable? {
        val info = getPackageInfo(context, context.packageName)
        return info?.applicationInfo?.loadIcon(context.packageManager)
    }

    fun getApkIcon(context: Context, apkFilepath: String?): Drawable? {
        val info = getApkPackageInfo(context, apkFilepath)
        return info?.applicationInfo?.loadIcon(context.packageManager)
    }

    fun isCurrentApp(context: Context, packageName: String): Boolean {
        return packageName == context.packageName
    }

    fun hasSystemFlag(flags: Int): Boolean {
        // True when the FLAG_SYSTEM bit is set, whatever other bits flags carries.
        return flags and ApplicationInfo.FLAG_SYSTEM == ApplicationInfo.FLAG_SYSTEM
    }

}
