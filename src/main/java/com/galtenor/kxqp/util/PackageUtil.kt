/*
 * Wraps PackageManager lookups for installed packages and for APK archives on disk. Failed lookups
 * become null, "", 0 or false. getApplicationInfo, getPackageInfo and getApkPackageInfo are the
 * base calls the other helpers build on. hasMultipleApks and getApkSourcePath feed ApkPathUtil's
 * choice between the multi-APK and single-APK save layout and its choice of copy source.
 */
package com.galtenor.kxqp.util

import android.content.Context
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

object PackageUtil {

    /**
     * 获取指定包名的应用程序名
     */
    @JvmStatic
    fun getAppLabel(context: Context, pkgName: String? = context.packageName): String =
        getPackageInfo(context, pkgName)?.applicationInfo?.loadLabel(context.packageManager)?.toString().orEmpty()

    /**
     * 获取指定APK路径的应用程序名
     */
    @JvmStatic
    fun getApkLabel(context: Context, apkFilepath: String?): String =
        getApkPackageInfo(context, apkFilepath)?.applicationInfo?.loadLabel(context.packageManager)?.toString().orEmpty()

    /**
     * 获取指定包名的应用程序信息
     */
    @JvmStatic
    fun getApplicationInfo(context: Context, packageName: String?): ApplicationInfo? = try {
        // packageName must not be null. A null name throws NullPointerException at the !!, and
        // this catch handles only NameNotFoundException.
        context.packageManager.getApplicationInfoCompat(packageName!!, PackageManager.GET_META_DATA)
    } catch (e: PackageManager.NameNotFoundException) {
        "getApplicationInfo: $e"
        null
    }

    /**
     * 获取指定APK路径的应用信息
     */
    @JvmStatic
    fun getApkApplicationInfo(context: Context, apkFilepath: String?): ApplicationInfo? =
        getApkPackageInfo(context, apkFilepath)?.applicationInfo

    /**
     * 获取应用的源码路径
     */
    @JvmStatic
    fun getApkSourcePath(context: Context, pkgName: String): String {
        var path = ""
        // Checks run in order: empty name, then not installed, both giving "". Next comes the
        // recorded sourceDir if it exists on disk, and last the probes under /data/app.
        if (TextUtils.isEmpty(pkgName)) return path
        val appInfo = getApplicationInfo(context, pkgName) ?: return path

        if (!TextUtils.isEmpty(appInfo.sourceDir) && File(appInfo.sourceDir).exists()) {
            return appInfo.sourceDir
        }

        // The result of SdkVersionChecks.isAtLeastApi21 picks the naming scheme:
        // "<pkg>-N/base.apk" when true, "<pkg>.apk" and then "<pkg>-N.apk" when false.
        val perPackageDir = SdkVersionChecks.isAtLeastApi21()
        val firstCandidate = if (perPackageDir) "/data/app/$pkgName-1/base.apk" else "/data/app/$pkgName.apk"
        if (File(firstCandidate).exists()) {
            path = firstCandidate
        } else {
            val base = "/data/app/$pkgName"
            // Tries suffixes 1 to 99 and returns the first that exists. For "com.a" with the
            // directory scheme it checks "/data/app/com.a-1/base.apk",
            // "/data/app/com.a-2/base.apk" and so on. When nothing matches, path is still "".
            for (i in 1 until 100) {
                val candidate = if (perPackageDir) "$base-$i/base.apk" else "$base-$i.apk"
                if (File(candidate).exists()) return candidate
            }
        }
        return path
    }

    /**
     * 根据包名查找安装的应用
     */
    @JvmStatic
    fun getPackageInfo(context: Context, packageName: String?): PackageInfo? = try {
        // Same rule as getApplicationInfo: a null name throws past this catch.
        context.packageManager.getPackageInfoCompat(packageName!!, PackageManager.GET_META_DATA)
    } catch (e: PackageManager.NameNotFoundException) {
        "getPackageInfo: $e"
        null
    }

    /**
     * 获取指定APK路径的包信息
     */
    @JvmStatic
    fun getApkPackageInfo(context: Context, apkFilepath: String?): PackageInfo? = try {
        // The archive's source dirs are set to the APK path so that loadLabel and loadIcon can
        // read resources from the file. Any exception, including one from a null path at the !!,
        // yields null.
        context.packageManager.getPackageArchiveInfoCompat(apkFilepath!!, PackageManager.GET_META_DATA)?.apply {
            applicationInfo?.apply {
                sourceDir = apkFilepath
                publicSourceDir = apkFilepath
            }
        }
    } catch (e: Exception) {
        "getPackageInfoWithApkPath: $e"
        null
    }

    /**
     * 获取指定APK路径的包名
     */
    @JvmStatic
    fun getApkPackageName(context: Context, apkFilepath: String?): String =
        getApkApplicationInfo(context, apkFilepath)?.packageName.orDefault("")

    /**
     * 根据包名判断当前是否可被启动
     */
    @JvmStatic
    fun hasLaunchIntent(context: Context, packageName: String?): Boolean {
        // An empty name, an exception, or no launcher intent from PackageManager all give false.
        if (TextUtils.isEmpty(packageName)) return false
        val launchIntent = try {
            context.packageManager.getLaunchIntentForPackage(packageName!!)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        return launchIntent != null
    }

    /**
     * 包名判断是否安装了应用
     */
    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String?): Boolean =
        !TextUtils.isEmpty(packageName) && getApplicationInfo(context, packageName) != null

    /**
     * 判断应用是否有多个APK
     */
    @JvmStatic
    fun hasMultipleApks(context: Context, packageName: String?): Boolean {
        // Counts the .apk files directly inside the directory that holds sourceDir. A base.apk
        // with one split APK beside it gives 2, so the result is true. A single APK, an app that
        // is not installed, or a missing sourceDir gives false.
        getApplicationInfo(context, packageName)?.let { appInfo ->
            var sourceFile: File? = File(appInfo.sourceDir)
            if (sourceFile?.exists() == true) {
                (sourceFile as File).let {
                    // A sourceDir that points at a file is replaced by its parent directory, so
                    // the other APKs beside it are counted.
                    if (it.isFile) {
                        sourceFile = it.parentFile
                    } else if (!it.isDirectory) {
                        // A path that exists but is neither a file nor a directory stops the count
                        // and leads to false.
                        sourceFile = null
                    }
                }
                val dir = sourceFile
                if (dir != null && dir.exists()) {
                    val list = dir.listFiles { pathname, name -> isApkFileName(pathname, name) }
                    return list != null && list.size > 1
                }
            }
        }
        return false
    }

    private fun isApkFileName(pathname: File, name: String) = name.endsWith(".apk")

    /**
     * 获取根据包名指定应用的VersionCode
     */
    fun getVersionCode(context: Context, packageName: String?): Int =
        getPackageInfo(context, packageName)?.getCompatVersionCode()?.toInt().orDefault(0)

    /**
     * 获取根据APK路径指定应用的VersionCode
     */
    fun getApkVersionCode(context: Context, apkFilepath: String?): Int =
        getApkPackageInfo(context, apkFilepath)?.getCompatVersionCode()?.toInt().orDefault(0)

    /**
     * 获取根据包名指定的VersionName
     */
    fun getVersionName(context: Context, packageName: String?): String =
        getPackageInfo(context, packageName)?.versionName.orDefault("")

    /**
     * 获取应用的图标
     */
    fun getAppIcon(context: Context): Drawable? =
        getPackageInfo(context, context.packageName)?.applicationInfo?.loadIcon(context.packageManager)

    /**
     * 获取指定APK路径的应用图标
     */
    fun getApkIcon(context: Context, apkFilepath: String?): Drawable? =
        getApkPackageInfo(context, apkFilepath)?.applicationInfo?.loadIcon(context.packageManager)

    /**
     * 判断是否为本应用或已知的多开应用
     */
    fun isSelfOrKnownClone(context: Context, packageName: String): Boolean =
        packageName == context.packageName || KNOWN_CLONE_PACKAGES.contains(packageName)

    /**
     * Matched exactly against a package name in isSelfOrKnownClone, together with this app's own
     * package name.
     */
    private val KNOWN_CLONE_PACKAGES = hashSetOf(
        "com.galtenor.multiaccount",
        "com.galtenor.multiaccounts",
        "com.appclone.paccountsgp",
        "com.friendlygames.gamecloner",
        "com.excean.parallelspace",
        "com.matrix.clone"
    )

    /**
     * 判断是否包含系统应用标记
     */
    fun isSystemFlagSet(flags: Int): Boolean = (flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM

    /**
     * 是否为系统应用
     */
    fun isSystemApp(applicationInfo: ApplicationInfo?): Boolean =
        applicationInfo?.let { isSystemFlagSet(it.flags) } ?: false
}
