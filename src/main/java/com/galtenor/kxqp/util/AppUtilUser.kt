/*
 * Builds the list of installed apps, either as package names or as ApplicationInfo objects, for
 * callers that want every app or only launchable ones that are not filtered out. Every list starts
 * from the PackageManager query. When that query returns 15 or fewer entries, it is treated as
 * incomplete and topped up with folder names under the external Android/data directory and with
 * the output of the pm list package command. The filtered variants then drop duplicates, system
 * apps found in a lazily built set of SMS, wireless-settings and dialer handlers, and apps without
 * a launch intent. The ApplicationInfo variant also drops blacklisted packages.
 */
package com.galtenor.kxqp.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import extension.compatGetInstalledApplications
import extension.compatQueryIntentActivities
import java.io.BufferedReader
import java.io.InputStreamReader

object AppUtilUser {

    private const val TAG = "AppUtil"

    // 系统接口获取到的pkg数量大于此数量时判断为正常获取，否则从本地文件和pm命令补全。
    private const val BORDER_VALUE = 15

    /**
     * 过滤列表
     */
    private var mFilterSet: MutableSet<String>? = null

    /**
     * 获取本地安装app列表（手机上已安装app的列表），不过滤!!!
     * input：pkg list：com.example.autoclicksmsdemo com.galtenor.kxqp.community
     * output: List<PackageName>
     *
     * @param context
     * @return
     */
    fun getRunTimeLocalList(context: Context): List<String> {
        // Unfiltered: the result can include system apps and apps without a launcher activity.
        // After the fallback it can also include names from files or pm that PackageManager cannot
        // resolve, because getLocalPackageList never checks them.
        LogUtil.d(TAG, "getRunTimeLocalList: ")
        return getLocalPackageList(context)
    }

    /**
     * 获取本地安装app列表（手机上已安装app的列表），过滤（短信，联系人，设置等在过滤名单中的系统应用）
     * ********
     * * 需要过滤行为：
     * * 1、filteredApp && 系统应用
     * * 2、!hasLaunchIntent
     * input：pkg list：com.example.autoclicksmsdemo com.galtenor.kxqp.community
     * output: List<PackageName>
     *
     * @param context
     * @return
     */
    @JvmStatic
    fun getRunTimeLocalListWithFilter(context: Context): List<String> {
        LogUtil.d(TAG, "getRunTimeLocalListWithFilter: ")
        var applicationInfo = getApplicationInfoList(context)
        //过滤重复的数据
        applicationInfo = applicationInfo.distinctBy { it.packageName }
        // A package is dropped when it is a system app listed in the filter set, or when it has no
        // launch intent. For example, a preinstalled dialer flagged as system that answers
        // ACTION_DIAL is removed. A user-installed dialer with a launcher icon stays, because
        // isSysApp is false for it. The first filteredApp call here builds the filter set.
        val installedApps = applicationInfo.filter { application ->
            //过滤条件，1、在名单内的系统应用。2、没有启动app的intent入口（app没有activity入口）。否则，不过滤
            if ((filteredApp(context, application.packageName) && AppUtil.isSysApp(application.flags)) || !AppUtil.hasLaunchIntent(context, application.packageName)) {
                return@filter false
            }
            return@filter true
        }
        // The order follows getApplicationInfoList: system query results first, then any fallback
        // additions.
        return installedApps.map { it.packageName }
    }

    /**
     * 获取本地安装app列表（手机上已安装app的列表），过滤
     * @param context
     * @return List<ApplicationInfo>
     */
    @JvmStatic
    fun getRunTimeLocalApplicationInfoListWithFilter(context: Context): List<ApplicationInfo> {
        LogUtil.d(TAG, "getRunTimeLocalApplicationInfoListWithFilter: ")
        var applicationInfo = getApplicationInfoList(context)
        //过滤重复的数据
        applicationInfo = applicationInfo.distinctBy { it.packageName }
        // Applies the same rules as getRunTimeLocalListWithFilter plus inBlackList, which also
        // removes empty names and this app's own package. It returns the ApplicationInfo objects
        // rather than names.
        val installedApps = applicationInfo.filter { application ->
            //过滤条件，package为空，为系统应用且在过滤名单中，未启动app入口，为黑名单中
            if ((filteredApp(context, application.packageName) && AppUtil.isSysApp(application.flags)) ||
                    !AppUtil.hasLaunchIntent(context, application.packageName) || inBlackList(context, application.packageName)) {
                return@filter false
            }
            return@filter true
        }
        return installedApps
    }


    /**
     * @param context
     * @param packageName
     * packageName为空
     * 自己的应用
     * 黑名单中
     * @return packageName是否在这些黑名单中
     */
    @JvmStatic
    fun inBlackList(context: Context, packageName: String): Boolean {
        // Empty names, this app's own package and entries from RecommendListUtil.getBlackList all
        // return true. The blacklist is fetched again on every call.
        if (TextUtils.isEmpty(packageName)
                || AppUtil.isSelf(context, packageName)
                || RecommendListUtil.getBlackList(context).contains(packageName)
        ) {
            return true
        }
        return false
    }


    fun inRecommendList(context: Context, packageName: String): Boolean {
        // The blacklist takes precedence: a package present in both lists returns false.
        if (TextUtils.isEmpty(packageName) || inBlackList(context, packageName)) {
            return false
        }
        val recommendList = RecommendListUtil.getRecommendList(context)
        if (recommendList.contains(packageName)) {
            return true
        }
        return false
    }


    /**
     * 生成被过滤的应用列表
     *
     * @param context
     */
    private fun fillFilterMap(context: Context) {
        try {
            // Assigned before any query, so the non-null assertions below and in filteredApp hold
            // even when a query throws.
            mFilterSet = HashSet()
            //查看点击短信、联系后可以挑起的应用列表
            val pm = context.packageManager
            var intent = Intent(Intent.ACTION_VIEW)
            intent.type = "vnd.android-dir/mms-sms"
            var smsApps = pm.compatQueryIntentActivities(intent, 0)
            LogUtil.d(TAG, "searchLocalApp(): view smsApps = $smsApps")
            // Falls back to a bare ACTION_SENDTO intent, with no type or data, when no activity
            // handles the SMS view type.
            if (smsApps.isEmpty()) {
                intent = Intent(Intent.ACTION_SENDTO)
                smsApps = pm.compatQueryIntentActivities(intent, 0)
            }
            for (info in smsApps) {
                LogUtil.d(TAG, "searchLocalApp() view sms : packageName = ${info.activityInfo.packageName}")
                mFilterSet!!.add(info.activityInfo.packageName)
            }
            // Handlers of the wireless settings screen are added as well, so a system settings app
            // is hidden from the filtered lists.
            intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
            val settingsApps = pm.compatQueryIntentActivities(intent, 0)
            Log.d(TAG, "searchLocalApp() settingsApps = $settingsApps")
            for (info in settingsApps) {
                LogUtil.d(TAG, "searchLocalApp() settings : packageName = ${info.activityInfo.packageName}")

                mFilterSet!!.add(info.activityInfo.packageName)
            }

            intent = Intent(Intent.ACTION_DIAL)
            val contactApps: List<ResolveInfo> = pm.compatQueryIntentActivities(intent, 0)
            Log.d(TAG, "searchLocalApp()contacts : contactApps = $contactApps")
            for (info in contactApps) {
                LogUtil.d(TAG, "searchLocalApp()contacts : packageName = ${info.activityInfo.packageName}")
                mFilterSet!!.add(info.activityInfo.packageName)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 是否是需要过滤的应用
     *
     * @param context
     * @param pkgName
     * @return true:代表需要过滤，false:不需要过滤
     */
    private fun filteredApp(context: Context, pkgName: String): Boolean {
        if (TextUtils.isEmpty(pkgName)) {
            return true
        }
        // Names with these suffixes are filtered without consulting the set. For example, a name
        // ending in .stk1 returns true at once.
        if (pkgName.endsWith(".stk") || pkgName.endsWith(".stk1") || pkgName.endsWith(".stk2")) {
            return true
        }
        // The set is built on first use and reused afterwards.
        if (mFilterSet == null) {
            fillFilterMap(context)
        }
        return mFilterSet!!.contains(pkgName)
    }

    /**
     * 为了校验应用获取的准确性
     * 1、getApplicationInfoListFromSys 直接获取系统接口
     * getApplicationInfoListFromSys.size > 15, return
     * 2、判断确认应用数量是否大于15，大于则返回，否则综合两种方式获取
     * getPkgListFromFile  +  getPkgListFromPm
     * 3、再与 1 结果算出差集，填充到1结果中
     */
    private fun getApplicationInfoList(context: Context): MutableList<ApplicationInfo> {
        // With more than 15 results the system list is returned as is, so 40 apps skip both
        // fallbacks. With 12 apps, the file and pm sources are consulted.
        val applicationInfoListFromSys = getApplicationInfoListFromSys(context).toMutableList()
        if (applicationInfoListFromSys.size > BORDER_VALUE) {
            return applicationInfoListFromSys
        }
        val pkgListFromFile = getPkgListFromFile(context)
        val pkgListFromPm = getPkgListFromPm()
        //apppkgList 可能有空的现象。
        val mergePkgList = pkgListFromFile + pkgListFromPm
        val pkgListFromSys = applicationInfoListFromSys.map { it.packageName }
        //从合并的结果集中过滤掉系统获取的结果集
        val diffSet: Set<String> = mergePkgList subtract pkgListFromSys.toSet()
        //删除重复项
        val appPkgListDistinct = diffSet.distinct()
        //填充应用信息
        for (pkgName in appPkgListDistinct) {
            // Names for which AppUtil.getApplicationInfo returns null are skipped, so only
            // resolvable packages are appended after the system results.
            val applicationInfo = AppUtil.getApplicationInfo(context, pkgName) ?: continue
            applicationInfoListFromSys.add(applicationInfo)
        }
        return applicationInfoListFromSys
    }


    /**
     * @param context
     * @return 已安装在手机上的包名
     */
    private fun getLocalPackageList(context: Context): List<String> {
        val applicationInfoListFromSys = getApplicationInfoListFromSys(context)
        // Uses the same threshold as getApplicationInfoList, but the fallback merges raw names
        // without resolving them.
        if (applicationInfoListFromSys.size > BORDER_VALUE) {
            return applicationInfoListFromSys.map { it.packageName }
        }
        val pkgListFromFile = getPkgListFromFile(context)
        val pkgListFromPm = getPkgListFromPm()
        //apppkgList 可能有空的现象。
        val appPkgListUnion = pkgListFromFile + pkgListFromPm + applicationInfoListFromSys.map { it.packageName }
        // distinct keeps first occurrences in order: file names, then pm names, then system names.
        return appPkgListUnion.distinct()
    }

    /**
     * 获取系统已安装的ApplicationInfo
     *
     * @param context
     * @return
     */
    private fun getApplicationInfoListFromSys(context: Context): List<ApplicationInfo> {
        // Any exception yields an empty list. The callers then always use the fallback sources,
        // since 0 is not above 15.
        return try {
            val pkgList: MutableList<ApplicationInfo>
            if (BuildCompat.isAtLeastN()) {
                pkgList = context.packageManager.compatGetInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES)
            } else {
                //noinspection deprecation
                pkgList = context.packageManager.compatGetInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES)
            }
            pkgList
        } catch (e: Exception) {
            ArrayList()
        }
    }

    /**
     * 内部存储 Android/data下的拥有的文件夹目录为应用的包名。
     *
     * @param context
     * @return
     */
    @SuppressLint("SdCardPath")
    private fun getPkgListFromFile(context: Context): List<String> {
        // Each early exit returns an empty list, so the caller's merge simply gets nothing from
        // this source.
        if (!PermissionCompat.checkStoragePermission(context)) {
            //没有权限，返回空
            return ArrayList()
        }
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            //外部存储不可读写，返回空
            return ArrayList()
        }
        //同"/sdcard/Android/data/com.excean..../cache"  目录下，看到 其他应用的包名的目录信息。
        val dataDir = context.externalCacheDir?.parentFile?.parentFile
        // externalCacheDir is this app's Android/data/<package>/cache directory, so two parentFile
        // steps reach Android/data itself. The value is null when external storage is unavailable.
        if (dataDir == null || !dataDir.isDirectory) {
            //目录不存在，返回空
            return ArrayList()
        }
        //获取Android/data 目录下的文件夹名字组，筛选文件夹名字matches RegularUtil.isPackage
        val pkgList = dataDir.list { _, name -> !TextUtils.isEmpty(name) && RegularUtil.isPackage(name) }
        // list returns null on an I/O error, which is handled here like an empty directory.
        if (pkgList != null && pkgList.isNotEmpty()) {
            return pkgList.toList()
        }
        return ArrayList()
    }


    /**
     * 解析pm命令输出的包名列表
     *
     * @return
     */
    private fun getPkgListFromPm(): List<String> {
        val apppkgList = ArrayList<String>()
        try {
            // Each output line has the form package:<name>. Taking the substring after the first
            // colon turns package:com.example.app into com.example.app. A line without a colon is
            // kept whole, since indexOf returns -1.
            val process = Runtime.getRuntime().exec("pm list package")
            val in1 = BufferedReader(InputStreamReader(process.inputStream))
            try {
                while (true) {
                    val line = in1.readLine() ?: break
                    apppkgList.add(line.substring(line.indexOf(":") + 1))
                }
            } finally {
                in1.close()
                process.errorStream.close()
                process.destroy()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return apppkgList
    }
}
