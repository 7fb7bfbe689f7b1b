/*
 * Lists installed apps filtered to launchable, non-default packages, and looks up labels, version
 * codes and APK paths. The listing methods build on getAllApplicationInfos, which adds names from
 * Android/data and pm output when the installed list is short, then drop default system apps, apps
 * without a launcher entry and duplicates. Default apps live in a static set that
 * isDefaultAppPackage fills on first use through searchLocalApps from the SMS, wireless-settings
 * and dialer handlers. Archive helpers go through getPackageInfoFromApkPath and installed-package
 * helpers through getApplicationInfo or getPackageInfo, answering null, empty or 0 when lookup
 * fails.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 应用工具类
 */
public class AppUtil {


    /**
     * Null until searchLocalApps first runs; nothing here resets it to null, so later lookups
     * reuse the first snapshot unless searchLocalApps is called again.
     */
    private static Set<String> defaultAppPackages;

    /**
     * True when the FLAG_SYSTEM bit is among flags, whatever other bits are set.
     */
    public static boolean isSystemFlagSet(int flags) {
        return (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * 获取运行时的本地应用包名列表
     * 过滤掉系统默认app和不能从桌面启动的app。
     *
     * @return packageName
     */
    public static List<String> getRunTimeLocalPackageNames(Context context) {
        LogUtil.logDebug("AppUtil", "getRunTimeLocalListWithFilter: ");
        List<String> list = new ArrayList<>();
        List<ApplicationInfo> applicationInfos = getAllApplicationInfos(context);
        for (ApplicationInfo info : applicationInfos) {
            // Dropped only when both a default handler and system-flagged, so a user-installed SMS
            // app still passes.
            if (isDefaultAppPackage(context, info.packageName) && isSystemFlagSet(info.flags)) {
                continue;
            }
            if (!hasLaunchIntent(context, info.packageName)) {
                continue;
            }

            // Linear dedup keeps the first occurrence; unlike getRunTimeLocalApplicationInfoList
            // no exclusion check runs, so this app and blacklisted packages can appear.
            if (list.contains(info.packageName)) {
                continue;
            }
            list.add(info.packageName);
        }
        return list;
    }

    public static List<ApplicationInfo> getRunTimeLocalApplicationInfoList(Context context) {
        LogUtil.logDebug("AppUtil", "getRunTimeLocalApplicationInfoListWithFilter: ");
        List<ApplicationInfo> list = new ArrayList<>();
        List<ApplicationInfo> applicationInfos = getAllApplicationInfos(context);
        for (ApplicationInfo info : applicationInfos) {
            if (isDefaultAppPackage(context, info.packageName) && isSystemFlagSet(info.flags)) {
                continue;
            }
            if (!hasLaunchIntent(context, info.packageName)) {
                continue;
            }

            // Runs after the launch check and drops empty names, this app and the service
            // blacklist.
            if (isExcludedPackage(context, info.packageName)) {
                continue;
            }

            // Duplicates are matched by packageName because entries gathered from different
            // sources are separate objects.
            if (ListUtil.anyMatch(list, it -> isSamePackage(info, it))) {
                continue;
            }
            list.add(info);
        }
        return list;
    }

    private static boolean isSamePackage(ApplicationInfo info, ApplicationInfo it) {
        return info.packageName.equals(it.packageName);
    }


    /**
     * 判定为这个包是否为一个排除的包
     *
     * 1.不为空
     * 2.不是自己
     * 3.不是第三方服务的黑名单内
     *
     * @return true 排除此包，因为为 ""，或者自己，或者为黑名单内
     */
    public static boolean isExcludedPackage(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        if (isSelfPackage(context, packageName)) {
            return true;
        }
        // Only an exact string match against a blacklist entry excludes; a prefix or case
        // difference does not.
        List<String> gameBlackList = RecommendListManager.getInstance().getServiceBlackList(context);
        for (String blackListPkg : gameBlackList) {
            if (packageName.equals(blackListPkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 取出指定包名类表的top列表（最多10个）
     *
     * @param packageNameList 活动中的包名列表
     */
    public static List<String> getTopPackagesInList(Context context, List<String> packageNameList) {
        // Order follows the recommend list, not packageNameList: recommended [a, b, a, c] with
        // active [c, a] gives [a, c], since the second a is skipped and b is not active.
        List<String> list = new ArrayList<>();
        List<String> recommendPackages = RecommendListManager.getInstance().getRecommendPackages(context);
        for (String packageName : recommendPackages) {
            // Checked before each add, so at most 10 names come back.
            if (list.size() >= 10) {
                break;
            }
            if (packageNameList.contains(packageName) && !list.contains(packageName)) {
                list.add(packageName);
            }
        }
        return list;
    }

    public static void searchLocalApps(Context context) {
        try {
            // The set is replaced before querying, so an exception partway leaves it non-null but
            // partial, and isDefaultAppPackage will not search again.
            defaultAppPackages = new HashSet<>();
            PackageManager packageManager = context.getPackageManager();
            // 查找短信应用列表
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
            List<ResolveInfo> smsApps = packageManager.queryIntentActivities(intent, 0);
            LogUtil.logDebug("AppUtil", "searchLocalApp(): view smsApps = " + smsApps);
            // When no activity handles the SMS view type, the handlers of a bare ACTION_SENDTO
            // intent are collected instead.
            if (smsApps.isEmpty()) {
                intent = new Intent(Intent.ACTION_SENDTO);
                smsApps = packageManager.queryIntentActivities(intent, 0);
            }
            for (int i = 0; i < smsApps.size(); i++) {
                ResolveInfo resInfo = smsApps.get(i);
                LogUtil.logDebug("AppUtil", "searchLocalApp() view sms : packageName = " + resInfo.activityInfo.packageName);
                defaultAppPackages.add(resInfo.activityInfo.packageName);
            }

            //系统设置
            Intent intentSetting = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            List<ResolveInfo> settingsApps = packageManager.queryIntentActivities(intentSetting, 0);
            Log.d("AppUtil", "searchLocalApp() settingsApps = " + settingsApps);
            for (int i = 0; i < settingsApps.size(); i++) {
                ResolveInfo resInfo = settingsApps.get(i);
                LogUtil.logDebug("AppUtil", "searchLocalApp() settings : packageName = " + resInfo.activityInfo.packageName);
                defaultAppPackages.add(resInfo.activityInfo.packageName);
            }

            //拨号
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            List<ResolveInfo> contactApps = packageManager.queryIntentActivities(dialIntent, 0);
            Log.d("AppUtil", "searchLocalApp()contacts : contactApps = " + contactApps);
            for (int i = 0; i < contactApps.size(); i++) {
                ResolveInfo resInfo = contactApps.get(i);
                LogUtil.logDebug("AppUtil", "searchLocalApp()contacts : packageName = " + resInfo.activityInfo.packageName);
                defaultAppPackages.add(resInfo.activityInfo.packageName);
            }

        } catch (Exception e) {
            // 查询失败时忽略
        }
    }

    /**
     * 是否为系统默认应用
     */
    public static boolean isDefaultAppPackage(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        // Names ending in .stk, .stk1 or .stk2 count as default without consulting the set.
        if (packageName.endsWith(".stk") || packageName.endsWith(".stk1") || packageName.endsWith(".stk2")) {
            return true;
        }
        // Filled lazily on the first call; only then is the context used.
        if (defaultAppPackages == null) {
            searchLocalApps(context);
        }
        return defaultAppPackages.contains(packageName);
    }

    /**
     * 是否桌面启动
     */
    public static boolean hasLaunchIntent(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = null;
        try {
            // A null launch intent, or any exception from the lookup, yields false.
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent != null;
    }

    /**
     * 应用是否已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Installed means getApplicationInfo resolves the name; a NameNotFoundException gives
        // false.
        return getApplicationInfo(context, packageName) != null;
    }

    /**
     * 是否为自身包名
     */
    public static boolean isSelfPackage(Context context, @NonNull String packageName) {
        // packageName must be non-null because equals is called on it.
        return packageName.equals(context.getPackageName());
    }


    /**
     * 返回所有的 app
     * 已安装应用数量不多于15个时，再从外置缓存目录和 pm 命令补充
     */
    public static List<ApplicationInfo> getAllApplicationInfos(Context context) {
        // More than 15 installed apps are trusted as the full list. With 15 or fewer, names from
        // the Android/data directory and from pm output are added. Each name must still resolve
        // through getApplicationInfo.
        List<ApplicationInfo> applicationInfoList = getInstalledApplications(context);
        if (applicationInfoList.size() > 15) {
            return applicationInfoList;
        }
        // Both passes compare against the growing list, so a name already found in Android/data is
        // not looked up again in the pm pass.
        List<String> packageNames = getPackageNamesFromExternalCache(context);
        for (String packageName : packageNames) {
            if (ListUtil.anyMatch(applicationInfoList, it -> AppUtil.isSamePackageName2(packageName, it))) {
                continue;
            }
            ApplicationInfo ai = getApplicationInfo(context, packageName);
            if (ai != null) {
                applicationInfoList.add(ai);
            }
        }
        packageNames = AppUtil.getPackageNamesFromPm();
        for (String packageName : packageNames) {
            if (ListUtil.anyMatch(applicationInfoList, it -> AppUtil.isSamePackageName(packageName, it))) {
                continue;
            }
            ApplicationInfo ai = getApplicationInfo(context, packageName);
            if (ai != null) {
                applicationInfoList.add(ai);
            }
        }
        return applicationInfoList;
    }

    private static boolean isSamePackageName2(String packageName, ApplicationInfo it) {
        return packageName.equals(it.packageName);
    }

    private static boolean isSamePackageName(String packageName, ApplicationInfo it) {
        return packageName.equals(it.packageName);
    }

    private static List<ApplicationInfo> getInstalledApplications(Context context) {
        try {
            return context.getPackageManager()
                    .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
            // An empty list has size 0, which sends getAllApplicationInfos into both extra scans.
            return new ArrayList<>();
        }
    }

    /**
     * 从外置缓存目录获取包名
     * <p>
     * 需要存储权限且外置存储已挂载
     */
    private static List<String> getPackageNamesFromExternalCache(Context context) {
        // Each guard returns a new empty list: no storage write permission, storage not mounted,
        // or no cache directory or parent.
        if (!PermissionUtil.isWriteStorageGranted(context)) {
            return new ArrayList<>();
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return new ArrayList<>();
        }
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir == null) {
            return new ArrayList<>();
        }
        // /storage/emulated/0/Android/data/%s/cache 的上两级目录即 Android/data
        File parentDir = externalCacheDir.getParentFile();
        if (parentDir == null) {
            return new ArrayList<>();
        }
        File dataDir = parentDir.getParentFile();
        if (dataDir != null && dataDir.isDirectory()) {
            // Only directory entries that PackageNameValidator accepts are kept.
            final String[] packageNameArray = dataDir.list((dir, name) -> !TextUtils.isEmpty(name) && PackageNameValidator.isValid(name)
            );
            if (packageNameArray != null && packageNameArray.length > 0) {
                // Arrays.asList gives a fixed-size list, which the caller only iterates.
                return Arrays.asList(packageNameArray);
            }
        }
        return new ArrayList<>();
    }

    private static List<String> getPackageNamesFromPm() {
        List<String> list = new ArrayList<>();
        Process process = null;
        try {
            // Each line is taken after its first colon, so package:com.example.app gives
            // com.example.app; a line without a colon is kept whole because indexOf returns -1 and
            // substring(0) is the full line.
            process = Runtime.getRuntime().exec("pm list package");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    final String packageName = line.substring(line.indexOf(":") + 1);
                    list.add(packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The process is destroyed whether reading finished or threw; lines read before an
            // exception stay in the list.
            if (process != null) {
                process.destroy();
            }
        }
        return list;
    }


    /**
     * 获取自身应用名称
     */
    public static String getSelfAppName(Context context) {
        return getAppLabel(context, context.getPackageName());
    }

    /**
     * 获取应用名称
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 应用名称
     */
    public static String getAppLabel(Context context, String packageName) {
        PackageInfo pi = getPackageInfo(context, packageName);
        // Empty string, not null, when the package or its applicationInfo is missing.
        String label = "";
        if (pi != null && pi.applicationInfo != null) {
            label = pi.applicationInfo.loadLabel(context.getPackageManager()).toString();
        }
        return label;
    }

    /**
     * 获取APK包的应用名称
     *
     * @param context 上下文
     * @param apkPath apk路径
     * @return 应用名称
     */
    public static String getApkAppLabel(Context context, String apkPath) {
        PackageInfo pi = getPackageInfoFromApkPath(context, apkPath);
        String label = "";
        if (pi != null && pi.applicationInfo != null) {
            label = pi.applicationInfo.loadLabel(context.getPackageManager()).toString();
        }
        return label;
    }

    /**
     * 获取包信息
     *
     * @param context     上下文
     * @param packageName 包名
     * @return PackageInfo，不存在则返回null
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logWarn("AppUtil", "getPackageInfo: ", e);
        }
        return null;
    }

    /**
     * 从指定的apk文件获取PackageInfo
     *
     * @param context 上下文
     * @param apkPath apk文件路径
     * @return 包信息，异常或者不存在则返回null
     */
    public static PackageInfo getPackageInfoFromApkPath(Context context, String apkPath) {
        PackageInfo pkgInfo = null;
        try {
            // If the archive cannot be parsed, getPackageArchiveInfo returns null and the next
            // line throws; the catch logs it and null is returned.
            pkgInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
            if (pkgInfo.applicationInfo != null) {
                // Archive info has no install location, so the APK path is set as both source
                // dirs, letting loadLabel in getApkAppLabel read resources from the archive.
                pkgInfo.applicationInfo.sourceDir = apkPath;
                pkgInfo.applicationInfo.publicSourceDir = apkPath;
            }
        } catch (Exception e) {
            LogUtil.logWarn("AppUtil", "getPackageInfoWithApkPath: ", e);
        }
        return pkgInfo;
    }

    /**
     * getApplicationInfo 是 getInstalledApplications 缺失补充，不设置 FLAG_UNINSTALLED_PACKAGES
     */
    public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logWarn("AppUtil", "getApplicationInfo: ", e);
        }
        return null;
    }

    /***
     * 获取apk应用包的ApplicationInfo
     * @param context 上下文
     * @param apkPath apk应用安装包路径
     * @return 返回ApplicationInfo，不存在则返回null
     */
    public static ApplicationInfo getApkApplicationInfo(Context context, String apkPath) {
        PackageInfo pkgInfo = getPackageInfoFromApkPath(context, apkPath);
        if (pkgInfo != null) {
            return pkgInfo.applicationInfo;
        }
        return null;
    }

    /***
     * 获取apk应用包的版本码
     * @param context 上下文
     * @param apkPath apk应用安装包路径
     * @return 返回版本码，不存在安装包文件则返回0
     */
    public static int getApkVersionCode(Context context, String apkPath) {
        PackageInfo pkgInfo = getPackageInfoFromApkPath(context, apkPath);
        if (pkgInfo != null) {
            // 0 stands for both an unreadable archive and a missing file.
            return pkgInfo.versionCode;
        }
        return 0;
    }

    /***
     * 查看安装包的路径中是否存在多个apk文件
     * @param context 上下文
     * @param packageName 包名
     * @return 如果存在多个apk文件，则返回true
     */
    public static boolean hasMultipleApks(Context context, String packageName) {
        ApplicationInfo applicationInfo = getApplicationInfo(context, packageName);
        File apkDir = null;
        if (applicationInfo != null) {
            // sourceDir may name the APK file or a directory; either way the folder holding the
            // APKs is scanned.
            File sourceFile = new File(applicationInfo.sourceDir);
            if (sourceFile.exists()) {
                if (sourceFile.isFile()) {
                    apkDir = sourceFile.getParentFile();
                } else if (sourceFile.isDirectory()) {
                    apkDir = sourceFile;
                }
                if (apkDir != null && apkDir.exists()) {
                    // A folder with base.apk and one split APK has two matches and gives true;
                    // base.apk alone gives false.
                    File[] apkFiles = apkDir.listFiles((dir, name) -> name.endsWith(".apk"));
                    return apkFiles != null && apkFiles.length > 1;
                }
            }
        }
        return false;
    }

    /**
     * 根据包名获取安装包路径
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 安装路径
     */
    public static @NonNull
    String getApkSourcePath(Context context, String packageName) {
        // Never null: an empty string means not installed or no file found.
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }

        //如果application不存在，说明未安装
        ApplicationInfo applicationInfo = getApplicationInfo(context, packageName);
        if (applicationInfo == null) {
            return "";
        }

        //先用info.sourceDir路径去判定
        if ((!TextUtils.isEmpty(applicationInfo.sourceDir))) {
            File sourceFile = new File(applicationInfo.sourceDir);
            if (sourceFile.exists()) {
                return applicationInfo.sourceDir;
            }
        }

        //如果 applicationInfo.sourceDir 无效
        //因为不同版本，安装应用的路径是不一样的，穷举路径
        boolean isAndroid5Above = false;//Android 5.0以上
        // The default install layout differs on each side of Android 5.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isAndroid5Above = true;
        }

        //区分系统 取出apk的存放路径
        String defaultPath;
        if (isAndroid5Above) {
            // For com.example.game this tries /data/app/com.example.game-1/base.apk on 5.0 and
            // above, /data/app/com.example.game.apk below.
            defaultPath = "/data/app/" + packageName + "-1/base.apk";
        } else {
            defaultPath = "/data/app/" + packageName + ".apk";
        }
        File defaultFile = new File(defaultPath);
        if (defaultFile.exists()) {
            return defaultPath;
        }
        if (!isAndroid5Above) {//当前小于5.0，穷举 /data/app/<包名>-N.apk
            String basePath = "/data/app/" + packageName;
            // Suffixes 1 to 99 are probed in order and the first existing file wins; on 5.0 and
            // above suffix 1 repeats the default check.
            for (int i = 1; i < 100; i++) {
                String finalPath = basePath + "-" + i + ".apk";
                File file = new File(finalPath);
                if (file.exists()) {
                    return finalPath;
                }
            }
        } else {
            String basePath = "/data/app/" + packageName;//穷举 /data/app/<包名>-N/base.apk
            for (int i = 1; i < 100; i++) {
                String finalPath = basePath + "-" + i + "/base.apk";
                File file = new File(finalPath);
                if (file.exists()) {
                    return finalPath;
                }
            }
        }
        return "";
    }
}
