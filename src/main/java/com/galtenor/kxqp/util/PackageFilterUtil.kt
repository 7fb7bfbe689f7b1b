/*
 * Builds lists of apps a user could open from the home screen, and of installed package names, for
 * a device whose package queries may return only part of the installed set. `queryApplications`
 * asks the package manager first. If it returns 15 or fewer apps, the list is topped up with names
 * from directories beside the app's external cache and from the `pm list package` shell output.
 * `getVisibleApps` then removes duplicates and drops system apps that handle SMS, wireless
 * settings or dialing, SIM toolkit names, apps with no launch intent, and hidden packages. The
 * lazily built `filterSet` is shared by every call for the life of the process.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import app.util.text.getInstalledApplicationsCompat
import app.util.text.queryIntentActivitiesCompat
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * 由于权限及设备兼容性限制，某些机型可能无法获取所有包名，需使用多种方式获取
 */
object PackageFilterUtil {

    /**
     * Null until the first `isInFilterSet` call. After that it holds the package names of
     * activities that answer the SMS, wireless-settings and dial intents.
     */
    private var filterSet: MutableSet<String>? = null

    private fun initFilterSet(context: Context) {
        try {
            filterSet = HashSet()
            val pm = context.packageManager

            // 短信应用
            var smsIntent = Intent(Intent.ACTION_VIEW)
            smsIntent.type = "vnd.android-dir/mms-sms"
            var smsApps = pm.queryIntentActivitiesCompat(smsIntent, 0)
            // When nothing answers the SMS MIME type, the `ACTION_SENDTO` results replace the
            // empty first list.
            if (smsApps.isEmpty()) {
                smsIntent = Intent(Intent.ACTION_SENDTO)
                smsApps = pm.queryIntentActivitiesCompat(smsIntent, 0)
            }

            for (info in smsApps) {
                filterSet!!.add(info.activityInfo.packageName)
            }

            // settings
            val settings = Intent(Settings.ACTION_WIRELESS_SETTINGS)
            val settingsApps = pm.queryIntentActivitiesCompat(settings, 0)
            for (info in settingsApps) {
                filterSet!!.add(info.activityInfo.packageName)
            }

            // contacts
            val contacts = Intent(Intent.ACTION_DIAL)
            val contactApps = pm.queryIntentActivitiesCompat(contacts, 0)
            for (info in contactApps) {
                filterSet!!.add(info.activityInfo.packageName)
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    private fun isInFilterSet(context: Context, pkgName: String?): Boolean {
        // A null or empty name counts as filtered.
        if (TextUtils.isEmpty(pkgName)) return true
        // SIM卡应用
        if (pkgName!!.contains(".stk")
            || pkgName.contains(".stk1")
            || pkgName.contains(".stk2")) {
            return true
        }
        // Built once. If building throws partway, the set keeps what was added so far and is not
        // rebuilt, because it is no longer null.
        if (filterSet == null) {
            initFilterSet(context)
        }
        return filterSet!!.contains(pkgName)
    }

    /**
     * 获取所有可能可桌面启动的应用列表
     * 返回集合中的包名不代表一定能启动，还需通过其他方式判断
     */
    private fun getLaunchableApps(context: Context): List<ApplicationInfo> {
        val apps = queryApplications(context)
        // 如果通过正常方式获取到的包名数量大于一定值，认为设备兼容良好，直接返回
        if (apps.size > 15) {
            return apps
        }

        // 如果包名数量过少，可能部分应用被过滤，尝试通过其他方式获取包名
        val result = apps.toMutableList()
        val launchableApps = mutableListOf<String>()
        apps.forEach { app -> launchableApps.add(app.packageName) }
        val packages = getExternalCachePackages(context) + listSystemPackages()
        // Kotlin's list minus removes every occurrence of a known name, and `distinct` then drops
        // duplicates between the two sources. Example: known [x], cache [a, b], `pm` [a, c, x]
        // gives [a, b, a, c], then [a, b, c].
        val notSavedPackages = packages - launchableApps
        val packageNames = notSavedPackages.distinct()
        packageNames.forEach { packageName ->
            PackageUtil.getApplicationInfo(context, packageName)?.let { result.add(it) }
        }
        return result
    }

    private fun queryApplications(context: Context): List<ApplicationInfo> {
        return try {
            val pm = context.packageManager
            SdkVersionChecks.isAtLeastApi24()
            // `MATCH_UNINSTALLED_PACKAGES` widens the query to packages uninstalled with their
            // data kept. Any exception yields an empty list, which sends callers down their
            // fallback path.
            pm.getInstalledApplicationsCompat(PackageManager.MATCH_UNINSTALLED_PACKAGES)
        } catch (e: Exception) {
            arrayListOf()
        }
    }

    /**
     * 获取安装的包名集合
     */
    private fun collectPackageNames(context: Context): List<String> {
        val apps = queryApplications(context)
        if (apps.size > 15) {
            return apps.map { it.packageName }
        }

        // Unlike `getLaunchableApps`, these names are returned without resolving them to
        // `ApplicationInfo`.
        val systemPackages = this.getExternalCachePackages(context) + listSystemPackages()
        val packageNames = apps.map { it.packageName }
        return (systemPackages + packageNames).distinct()
    }

    /**
     * 获取外部缓存目录中pkg标识的应用的包名
     */
    private fun getExternalCachePackages(context: Context): List<String> {
        // Returns an empty list when storage permission is missing or external storage is not
        // mounted.
        if (!PermissionUtils.hasStoragePermission(context)) return arrayListOf()
        val state = Environment.getExternalStorageState()
        if (state != Environment.MEDIA_MOUNTED) return arrayListOf()
        // The external cache dir is normally Android/data/<pkg>/cache, so two levels up is
        // Android/data, whose child directory names are package names.
        val files = context.externalCacheDir?.parentFile?.parentFile
        if (files?.isDirectory == true) {
            val names = files.list { file, name ->
                if (!TextUtils.isEmpty(name) && PackageNameValidator.isValid(name)) {
                    return@list true
                }
                return@list false
            }
            if (names != null && names.isNotEmpty()) {
                return names.toMutableList()
            }
        }
        return arrayListOf()
    }

    /**
     * 通过命令行获取pkg标识的应用包名
     */
    private fun listSystemPackages(): List<String> {
        val result = mutableListOf<String>()
        var process: Process? = null
        var reader: BufferedReader? = null
        try {
            process = Runtime.getRuntime().exec("pm list package")
            val inStream = process.inputStream
            reader = BufferedReader(InputStreamReader(inStream))
            var name: String?
            while (reader.readLine().also { name = it } != null) {
                // Each output line looks like "package:com.example", and the text after the first
                // colon is kept. A line without a colon gives index -1 + 1 = 0 and is kept whole.
                name = name!!.substring(name!!.indexOf(":") + 1)
                result.add(name!!)
            }
            reader.close()
        } catch (e: Exception) {
            // Lines read before a failure stay in the result.
            e.printStackTrace()
        } finally {
            runCatching { reader?.close() }
            runCatching { process?.errorStream?.close() }
            process?.destroy()
        }

        return result
    }

    /**
     * 获取可见应用列表
     */
    @JvmStatic
    fun getVisibleApps(context: Context): List<ApplicationInfo> {
        val apps = getLaunchableApps(context)
        // 根据包名去重
        val found = HashSet<String>()
        return apps.filter { app -> found.add(app.packageName) }
            .filter { app ->
                // 去除非桌面启动的应用
                if (isInFilterSet(context, app.packageName)
                    && PackageUtil.isSystemFlagSet(app.flags)
                    || !PackageUtil.hasLaunchIntent(context, app.packageName)
                ) {
                    return@filter false
                }
                // Only this method applies the hidden-package check; `getVisiblePackageNames`
                // skips it.
                if (isHiddenPackage(context, app.packageName)) {
                    return@filter false
                }
                // 保留应用
                return@filter true
            }
    }

    /**
     * 获取可见应用包名
     */
    @JvmStatic
    fun getVisiblePackageNames(context: Context): List<String> {
        val apps = getLaunchableApps(context)
        // 根据包名去重
        val found = HashSet<String>()
        // `HashSet.add` returns false for a repeat, so the first entry per package name wins.
        val uniqueApps = apps.filter { app -> found.add(app.packageName) }
        val result = uniqueApps.filter { app ->
            // 去除非桌面启动的应用
            if (isInFilterSet(context, app.packageName)
                && PackageUtil.isSystemFlagSet(app.flags)
                || !PackageUtil.hasLaunchIntent(context, app.packageName)
            ) {
                return@filter false
            }
            // 保留应用
            return@filter true
        }
        return result.map { it.packageName }
    }

    @JvmStatic
    fun isHiddenPackage(context: Context, packageName: String): Boolean {
        // True for an empty name, for the cases `PackageUtil.isSelfOrKnownClone` reports, or for
        // names in the recommend list. The recommend list is fetched again on each call.
        return TextUtils.isEmpty(packageName)
                || PackageUtil.isSelfOrKnownClone(context, packageName)
                || RecommendListUtil.getRecommendList(context).contains(packageName)
    }

    /**
     * 获取已安装的包名列表
     */
    fun getInstalledPackageNames(context: Context): List<String> {
        return collectPackageNames(context)
    }
}
