/*
 * Adds, pre-starts, starts and removes packages inside numbered user spaces through the
 * PlatformBridge singleton, and reports each step to analytics. startApp either sends its
 * StartParams back through DummyActivity or queues runInstalledApp. runInstalledApp adds the
 * package via addApp/addAppCache when the stored "install_<pkg>_<user>" flag is false, fires a
 * launcher intent, and retries once when the result is -100. Shared state lives on the singleton
 * and in statics: userMax (mirrored in the "platform" preferences), runningKeys (the "pkg_userId"
 * records used to stop other processes when memory is low) and startParamsCache (keyed by
 * timestamp). Most work goes through AsyncExecutor.executeAfterInit, so public calls return before
 * the launch or uninstall finishes.
 */
package app.applist;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import app.bi.EventTracker;
import app.manager.PlatformBridge;
import app.manager.ToastHelper;
import app.prefs.SpManager;
import stat.StatReporter;

import com.galtenor.kxqp.top.R;
import com.galtenor.kxqp.ui.DummyActivity;
import com.galtenor.kxqp.util.ApkFileUtil;
import com.galtenor.kxqp.util.AnalyticsTracker;
import com.galtenor.kxqp.util.AppReportUtil;
import com.galtenor.kxqp.util.AppSavePathManager;
import com.galtenor.kxqp.util.AssistantPermissionHelper;
import com.galtenor.kxqp.util.AsyncExecutor;
import com.galtenor.kxqp.util.FakeDeviceInfoManager;
import com.galtenor.kxqp.util.FirstLaunchStats;
import com.galtenor.kxqp.util.FirstOpenStats;
import com.galtenor.kxqp.util.ApkPathUtil;
import com.galtenor.kxqp.util.GradeDialogHelper;
import com.galtenor.kxqp.util.IncompatiblePackageManager;
import com.galtenor.kxqp.util.LaunchStatUtil;
import com.galtenor.kxqp.util.LocaleUpdater;
import com.galtenor.kxqp.util.MicroGInstaller;
import com.galtenor.kxqp.util.NotificationPermissionUtil;
import com.galtenor.kxqp.util.ObbUtil;
import com.galtenor.kxqp.util.PackageStatsTracker;
import com.galtenor.kxqp.util.PackageSupportCache;
import com.galtenor.kxqp.util.PackageUpdateChecker;
import com.galtenor.kxqp.util.PackageUpdateChecker2;
import com.galtenor.kxqp.util.PackageUtil;
import com.galtenor.kxqp.util.PreStartManager;
import com.galtenor.kxqp.util.ReferCache;
import com.galtenor.kxqp.util.SpAppDirChecker;
import com.galtenor.kxqp.util.SpecialInstallHelper;
import com.galtenor.kxqp.util.StatisticCounter;
import com.galtenor.kxqp.util.VmCapFlagManager;
import com.galtenor.kxqp.util.WhatsAppHelper;

import logging.LazyMessage;

import region.PackageWhitelist;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Implements ServiceConnection only so that it can be handed to PlatformBridge.bindService; both
 * callbacks do nothing.
 */
public class AppLauncher implements ServiceConnection {
    /**
     * Highest user id seen, where -1 means not yet loaded. It is filled lazily from the "user_max"
     * preference or from scanMaxUid, and saveUserMax only ever raises it.
     */
    public static int userMax = -1;
    private PlatformBridge platformApi;
    /**
     * Holds "pkg_userId" records for packages started here. Mode 0 of updateRunningRecord moves a
     * record to the end and mode 1 drops it. Readers parse only one digit after the last
     * underscore, so a record ending "_12" is read as user 1.
     */
    private final ArrayList<String> runningKeys = new ArrayList<>();
    /**
     * Created on the first getInstance call and reused afterwards; the constructor is private.
     */
    private static AppLauncher instance;

    private AppLauncher() {
    }

    /**
     * True when processPkg differs from pkg and runningKeys holds processPkg for userId. It is also true
     * whenever runningKeys is empty, even if the two names are equal. A null argument gives false.
     */
    private boolean hasSiblingProcess(String processPkg, String pkg, int userId) {
        if (processPkg != null && pkg != null) {
            String record;
            int index;
            int size = runningKeys.size();
            for (index = 0; index < size; index++) {
                record = runningKeys.get(index);
                int recordUserId = -1;
                // Records are split at the last underscore, and only the one character after it is
                // parsed as the user id, so "com.a_3" gives "com.a" and 3. A record without a
                // parsable digit keeps recordUserId at -1 and uses its whole text as the package.
                int pos = record != null ? record.lastIndexOf("_") : -1;
                String recordPkg = record;
                if (pos > 0 && pos < record.length() - 1) {
                    try {
                        int value = Integer.parseInt(record.substring(pos + 1, pos + 2));
                        recordPkg = record.substring(0, pos);
                        recordUserId = value;
                    } catch (Exception e) {
                    }
                }
                // When processPkg equals pkg this test is always false, so the loop never matches
                // the target package itself.
                if (!processPkg.equals(pkg) && processPkg.equals(recordPkg) && userId == recordUserId) {
                    return true;
                }
            }
            if (size == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mode 0 removes the first record that matches pkgName and userId, then appends
     * "pkgName_userId". For example, ["a_0","b_1"] with ("a",0) becomes ["b_1","a_0"]. Mode 1 only
     * removes the first match, and any other mode changes nothing. pkgName must be non-null
     * whenever the list is non-empty, because equals is called on it.
     */
    private void updateRunningRecord(String pkgName, int mode, int userId) {
        String record;
        int recordUserId;
        int pos;
        if (mode == 0) {
            for (int i = 0; i < runningKeys.size(); i++) {
                record = runningKeys.get(i);
                pos = record != null ? record.lastIndexOf("_") : -1;
                // A record with no underscore, or with the underscore first or last, gets user id
                // -1 and is compared by its whole text.
                if (pos <= 0 || pos >= record.length() - 1) {
                    recordUserId = -1;
                } else {
                    try {
                        recordUserId = Integer.parseInt(record.substring(pos + 1, pos + 2));
                        record = record.substring(0, pos);
                    } catch (Exception e) {
                        recordUserId = -1;
                    }
                }
                if (!pkgName.equals(record) || recordUserId != userId) {
                    continue;
                } else {
                    runningKeys.remove(i);
                    break;
                }
            }
            // Because the old entry is removed first, one start leaves a single record for this
            // pkg/user pair at the end of the list.
            runningKeys.add(pkgName + "_" + userId);
        } else if (mode == 1) {
            for (int i = 0; i < runningKeys.size(); i++) {
                record = runningKeys.get(i);
                pos = record != null ? record.lastIndexOf("_") : -1;
                if (pos <= 0 || pos >= record.length() - 1) {
                    recordUserId = -1;
                } else {
                    try {
                        recordUserId = Integer.parseInt(record.substring(pos + 1, pos + 2));
                        record = record.substring(0, pos);
                    } catch (Exception e) {
                        recordUserId = -1;
                    }
                }
                if (!pkgName.equals(record) || recordUserId != userId) {
                    continue;
                } else {
                    runningKeys.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Loads userMax if it is unset, using the preference first and then a file scan. It persists a
     * new value only when uid exceeds it, so userMax 2 and uid 3 stores 3, while uid 1 changes
     * nothing.
     */
    private void saveUserMax(Context context, int uid) {
        SharedPreferences preferences = context.getSharedPreferences("platform", Context.MODE_PRIVATE);
        if (userMax < 0) {
            userMax = preferences.getInt("user_max", -1);
            if (userMax < 0) {
                userMax = scanMaxUid(context);
            }
        }
        if (uid > userMax) {
            userMax = uid;
            preferences.edit().putInt("user_max", userMax).apply();
        }
    }

    /**
     * Static forwarder to the private createStatsMap. The result is a LaunchStatsMap whose entries
     * are all filled in its constructor.
     */
    public static Map buildStatsMap(final AppLauncher launcher, final int space, final Context context, int zone, final String pkgName, final boolean isFirstAdd, final boolean success, final int failedReason, final long firstAddStartTime) {
        return launcher.createStatsMap(space, context, zone, pkgName, isFirstAdd, success, failedReason, firstAddStartTime);
    }

    /**
     * When StatisticCounter already has a count for this user and package, the add runs without
     * the support toast or reporting. Otherwise the package becomes the counter's current one and
     * the add runs with checks and a report. A game-res path is passed as the selfPackage flag.
     */
    private void installIfMissing(Context context, int zone, String gameLib, String path) {
        boolean isBase = ApkPathUtil.isGameResPath(context, path);
        if (StatisticCounter.getInstance(context).hasStoredCount(zone, gameLib)) {
            addApp(context, zone, gameLib, path, isBase, false, true, false);
        } else {
            StatisticCounter.setCurrentPackage(gameLib);
            addApp(context, zone, gameLib, path, isBase, true, true, true);
        }
    }

    /**
     * Queued behind AsyncExecutor initialisation so the launch path does not wait for process
     * listing across every user.
     */
    private void killProcessesAsync(Context context, String pkg, int user) {
        AsyncExecutor.executeAfterInit(() -> killOtherProcesses(context, pkg, user));
    }

    public static AppLauncher getInstance() {
        if (instance == null) {
            instance = new AppLauncher();
        }
        return instance;
    }

    /**
     * Unlike saveUserMax, this writes a value found by scanMaxUid to preferences straight away, so
     * later calls skip the scan.
     */
    public static int getUserMax(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("platform", Context.MODE_PRIVATE);
        if (userMax < 0) {
            int saved = preferences.getInt("user_max", -1);
            if (saved < 0) {
                saved = scanMaxUid(context);
                preferences.edit().putInt("user_max", saved).apply();
            }
            userMax = saved;
        }
        return userMax;
    }

    /**
     * Reads the config directory and takes the largest number found after "app_list" in any file
     * path. A missing directory gives 0. For example, "app_list3.xml" becomes "3.xml", then 3. All
     * digits after the marker are joined together.
     */
    private static int scanMaxUid(Context context) {
        String dir = AppListManager.getInstance().init(context).getConfigDir() + "game_res" + File.separator + "3rd" + File.separator + "config";
        File folder = new File(dir);
        if (!folder.exists()) {
            userMax = 0;
            return 0;
        }
        int maxUid = 0;
        File[] list = folder.listFiles();
        if (list != null) {
            for (File f : list) {
                String path = f.getAbsolutePath();
                int idx = path.lastIndexOf("app_list");
                // The guard requires at least two characters after the 8-character "app_list", so
                // a path ending exactly in "app_list5" is skipped.
                if (idx > 0 && idx < path.length() - 9) {
                    String uidStr = extractDigits(path.substring(idx + 8));
                    try {
                        if (!TextUtils.isEmpty(uidStr)) {
                            int uid = Integer.parseInt(uidStr);
                            if (uid > maxUid) {
                                maxUid = uid;
                            }
                        }
                    } catch (Exception e) {
                        Log.e("PlatSdk", "getMaxUidByFile: has exception = " + e.getMessage());
                    }
                }
            }
        }
        userMax = maxUid;
        return maxUid;
    }

    /**
     * Strips every non-digit, so "3.xml" gives "3" and input with no digits gives "", which the
     * caller skips. "0" is returned only if the regex throws.
     */
    private static String extractDigits(String source) {
        try {
            Pattern p = Pattern.compile("[^0-9]");
            return p.matcher(source).replaceAll("").trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Returns "" for a null context or an empty or missing path; otherwise reads the package name
     * from the base APK that appendBaseApk resolves.
     */
    private String resolvePackageName(Context context, String apkPath) {
        if (context == null || TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
            return "";
        }
        return PackageUtil.getApkPackageName(context, ApkPathUtil.appendBaseApk(apkPath));
    }

    /**
     * Caches the bridge singleton on first use.
     */
    private PlatformBridge getPlatformApi() {
        if (platformApi == null) {
            platformApi = PlatformBridge.getInstance();
        }
        return platformApi;
    }

    /**
     * True only when both non-null names start with the same fixed package prefix.
     * killOtherProcesses uses it to leave such pairs running.
     */
    private boolean isFacebookPair(String pkg1, String pkg2) {
        return pkg1 != null && pkg2 != null && pkg1.startsWith("com.facebook") && pkg2.startsWith("com.facebook");
    }

    /**
     * Does nothing unless available memory is at most 15% of total. With 4000 MB total, 700 MB
     * free returns early (700 > 600), while 500 MB free goes on. It then walks users 0 through
     * userMax inclusive and stops matching processes. Any exception ends the pass silently.
     */
    private void killOtherProcesses(Context context, String targetPkg, int uid) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memInfo);
            if (memInfo.availMem > memInfo.totalMem * 0.15f) {
                return;
            }
            int max = getUserMax(context);
            for (int i = 0; i < max + 1; i++) {
                List<ActivityManager.RunningAppProcessInfo> procs = getPlatformApi().getRunningProcesses(i);
                if (procs != null) {
                    for (ActivityManager.RunningAppProcessInfo proc : procs) {
                        String name = proc != null ? proc.processName : null;
                        int colon = name != null ? name.lastIndexOf(":") : -1;
                        // Drops a ":suffix" so that "pkg:remote" is compared as "pkg".
                        if (colon > 0) {
                            name = name.substring(0, colon);
                        }
                        if (name == null) {
                            continue;
                        }
                        // The target package in its own user space is never stopped.
                        if (name.equals(targetPkg) && uid == i) {
                            continue;
                        }
                        // While runningKeys is empty, hasSiblingProcess returns true, so every
                        // other listed process outside the prefix pair is notified.
                        if (hasSiblingProcess(name, targetPkg, i) && !isFacebookPair(name, targetPkg)) {
                            new StringBuilder().append(" stop ppkg = ").append(name);
                            getPlatformApi().notifyPackage(i, name);
                            // The stopped package's record is dropped so a later pass does not
                            // treat it as running.
                            updateRunningRecord(name, 1, i);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private Map createStatsMap(int space, Context context, int zone, String pkg, boolean isFirst, boolean success, int failedReason, long startTime) {
        return new LaunchStatsMap(this, space, context, zone, pkg, isFirst, success, failedReason, startTime);
    }

    private static void launchIntent(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /**
     * Only called through LazyMessage, so the package lookup happens only if that message is
     * rendered.
     */
    private static String describePackage(int userId, String pkg) {
        PackageInfo info = PlatformBridge.getInstance().getPackageInfoSafe(userId, pkg, 0);
        if (info == null || info.applicationInfo == null) {
            return "packageInfo is null";
        }
        return "ver = " + info.versionName + ":" + info.versionCode + " path = " + info.applicationInfo.sourceDir;
    }

    /**
     * Runs on the AsyncExecutor thread in a fixed order: tracking and per-user checks, adding the
     * package if its install flag is false, per-package preparation, then launch, retry and
     * reporting. Any exception inside the try block is printed, and the remaining steps, including
     * recordForeground, are skipped.
     */
    private void runInstalledApp(Context context, String gameLib, int userId, String apkPath, Intent launchIntent, boolean alt, Map stats, StartParams param) {
        PackageStatsTracker.INSTANCE.recordStart(gameLib);
        // The path may be replaced by AppSavePathManager before any install or launch uses it.
        apkPath = AppSavePathManager.resolveLegalPath(context, userId, gameLib, apkPath);
        // The lambdas below need effectively final values, and gameLib may be reassigned further
        // down, so copies are taken here first.
        Map finalStats = stats;
        String finalGameLib = gameLib;
        PackageUpdateChecker.INSTANCE.checkAllPackages(context, userId);
        IncompatiblePackageManager.updateIncompatiblePackages(context, userId, gameLib);
        FakeDeviceInfoManager.recheckFakeDeviceInfo(context, userId);
        PackageUpdateChecker2.INSTANCE.checkAllPackages(context, userId);
        // addAppCache sets this flag after a successful add, so false means no add has been
        // recorded for this package in this user space.
        boolean installed = SpManager.getSpBoolean(context, "pkg_list_for_b64", "install_" + gameLib + "_" + userId, false);
        new StringBuilder().append("run: installed = ").append(installed).append(", ").append(gameLib).append(", ").append(userId);
        if (!installed) {
            Analytics.getInstance().recordPackage(context, userId, gameLib, false);
            Analytics.getInstance().recordUser(context, userId);
            installIfMissing(context, userId, gameLib, apkPath);
        }
        VmCapFlagManager.getInstance(context).checkFlag(userId, gameLib);
        VmCapFlagManager.getInstance(context).checkFlagAndEffective(userId, gameLib);
        ObbUtil.INSTANCE.prepareObb(context, userId, gameLib);
        PreStartManager.preStartIfAllowed(context, userId, gameLib, apkPath);
        SpecialInstallHelper.INSTANCE.installIfEligible(context, userId, gameLib, apkPath);
        ApkPathUtil.INSTANCE.markReadOnlyIfGameRes(context, gameLib, apkPath);
        WhatsAppHelper.INSTANCE.forceStopPackage(userId, gameLib);
        LocaleUpdater.INSTANCE.checkToUpdateLocale(userId, gameLib);
        try {
            PlatformBridge platform = getPlatformApi();
            // The platform is notified first and then bound if its service is not ready, before
            // any package query.
            platform.notifyShutdown();
            if (!platform.isServiceReady()) {
                platform.bindService(getInstance());
            }
            new StringBuilder().append("run: pkgName = ").append(gameLib);
            // With an empty name, the name is read from the APK, and the launch stops without a
            // report if the package is not present in this user space.
            if (gameLib.length() == 0) {
                gameLib = resolvePackageName(context, apkPath);
                PackageInfo packageInfo = platform.getPackageInfoSafe(userId, gameLib, PackageManager.GET_META_DATA);
                new StringBuilder().append("run: info = ").append(packageInfo);
                if (packageInfo == null) {
                    new StringBuilder().append("startAppNew pkg not installed ").append(gameLib);
                    return;
                }
            }
            context.getSharedPreferences("gameInfo", Context.MODE_PRIVATE).edit().putString("currentGamePath", apkPath).apply();
            // Stopping other processes is queued asynchronously, while this package's running
            // record is updated right away.
            killProcessesAsync(context, gameLib, userId);
            updateRunningRecord(gameLib, 0, userId);
            Intent intent;
            // A caller-supplied intent is used unchanged. The default intent targets the package's
            // launcher activity and adds NEW_TASK because the context need not be an activity.
            if (launchIntent != null) {
                intent = launchIntent;
            } else {
                intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.setPackage(gameLib);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // A result of 0 or more counts as success. -100003 shows the not-supported toast. -100
            // triggers one re-add and retry; for example, -100 followed by 0 sends the repair
            // event with id 110000 and then takes the success path.
            int result = platform.getIntentResult(userId, intent);
            LazyMessage debugMsg = new LazyMessage(() -> describePackage(userId, finalGameLib));
            new StringBuilder().append("run: sRes = ").append(result);
            String launchUrl = AppReportUtil.buildAppReportWithFlag(context, userId, finalGameLib, alt);
            StatReporter.getInstance().newEvent().setName("首次启动应用上报").setId(result >= 0 ? 39000 : 109000).setParams(launchUrl).build().send(context);
            if (result == -100003) {
                ToastHelper.showToastResId(context, R.string.dialog_not_support_content);
            }
            if (result == -100) {
                installIfMissing(context, userId, finalGameLib, apkPath);
                result = platform.getIntentResult(userId, intent);
                new StringBuilder().append("second run = ").append(result);
                StatReporter.getInstance().newEvent().setName("修复启动应用上报").setId(result >= 0 ? 110000 : 7000).setParams(launchUrl).build().send(context);
            } else if (result != 0) {
                StatReporter.getInstance().newEvent().setName("首次启动失败后未修复的应用").setId(114000).setParams(launchUrl).build().send(context);
            }
            AnalyticsTracker.trackEvent(context, result >= 0 ? "open_app_success" : "open_app_fail", finalStats);
            if (result >= 0) {
                int gradePath = GradeDialogHelper.getGrade();
                GradeDialogHelper.checkGradeDialog(context, gradePath);
                NotificationPermissionUtil.savePendingPackage(context, finalGameLib);
                LaunchStatUtil.INSTANCE.reportLaunchSuccess(context, userId, finalGameLib, StartParams.getSource(param));
                WhatsAppHelper.INSTANCE.onPackageChanged(userId, finalGameLib);
            } else {
                LaunchStatUtil.INSTANCE.reportLaunchFailed(context, userId, finalGameLib, StartParams.getSource(param), result);
            }
            FirstOpenStats.onPackageStarted(context, userId, finalGameLib, result);
            // The first launch in a user space above 0 clears the one-time free start flag, which
            // defaults to true.
            if (userId > 0 && SpManager.getSpBoolean(context, "pay_config", "one_time_free_start", true)) {
                SpManager.putSpBoolean(context, "pay_config", "one_time_free_start", false);
            }

            // The key is "pkg/versionName" from the host package manager. If the host does not
            // have the package, getPackageInfo throws, the key stays null and the reset is
            // skipped.
            String pkgKey = null;
            try {
                PackageInfo hostPackageInfo = context.getPackageManager().getPackageInfo(gameLib, PackageManager.GET_META_DATA);
                pkgKey = gameLib + (hostPackageInfo != null ? "/" + hostPackageInfo.versionName : "");
            } catch (Exception e) {
            }
            SharedPreferences prefs = context.getSharedPreferences("platform_apps", Context.MODE_PRIVATE);
            // Only a stored value of 1 is reset to 0; missing keys and other values stay as they
            // are.
            if (pkgKey != null && prefs.getInt(pkgKey, -1) == 1) {
                prefs.edit().putInt(pkgKey, 0).apply();
            }
            MicroGInstaller.INSTANCE.addMicroG(context, userId, finalGameLib, 3);
            PackageStatsTracker.INSTANCE.recordForeground(gameLib);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uninstallPackage(Context context, int userId, String pkg, int flag) {
        // Reports the removal, marks the package uninstalled for this user and clears its refer
        // entry before asking the platform. The action value is passed as the flag to setIntValue.
        StatReporter.getInstance().newEvent().setName("删除应用").setId(36000).setParams(AppReportUtil.buildAppReport(context, userId, pkg)).build().send(context);
        SpManager.putSpBoolean(context, "pkg_list_for_b64", "uninstall_" + pkg + "_" + userId, true);
        ReferCache.getHelperInstance(context).clearRefer(userId, pkg);
        try {
            getPlatformApi().setIntValue(userId, pkg, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true once the launch intent has been handed to reportIntentResult; that does not
     * mean the app is running. For whitelisted packages, the fixed store package must be present
     * in the user space. Unlike runInstalledApp, an empty name is checked with
     * getPackageInfoByName, which takes no user id.
     */
    public boolean preStartApp(Context context, String apkPath, String pkgName, int userId) {
        new StringBuilder().append("preStartApp: ").append(pkgName).append(", ").append(userId);
        if (PackageWhitelist.packages.contains(pkgName)) {
            PackageInfo info = PlatformBridge.getInstance().getPackageInfoSafe(userId, "com.android.vending", PackageManager.GET_META_DATA);
            new StringBuilder().append("preStartApp: packageInfo = ").append(info);
            if (info == null) {
                return false;
            }
        }
        // The null-context test comes after the whitelist lookup, which does not use the context.
        if (apkPath == null || apkPath.length() == 0 || !new File(apkPath).exists() || context == null) {
            return false;
        }
        try {
            PlatformBridge platform = getPlatformApi();
            if (!platform.isServiceReady()) {
                platform.bindService(getInstance());
            }
            if (pkgName == null || pkgName.length() == 0) {
                pkgName = resolvePackageName(context, apkPath);
                PackageInfo candidate = platform.getPackageInfoByName(pkgName, PackageManager.GET_META_DATA);
                if (candidate == null) {
                    new StringBuilder().append("startAppNew pkg not installed ").append(pkgName);
                    return false;
                }
            }
            killProcessesAsync(context, pkgName, userId);
            updateRunningRecord(pkgName, 0, userId);
            Intent launch = new Intent("android.intent.action.MAIN");
            launch.addCategory("android.intent.category.LAUNCHER");
            launch.setPackage(pkgName);
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            platform.reportIntentResult(userId, pkgName, 0, launch);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads back the two forms that startApp puts on the DummyActivity intent. A zero "time_stamp"
     * means a serialized "start_bean"; a non-zero stamp is removed from startParamsCache, so each
     * stamp can start an app only once.
     */
    public boolean startFromIntent(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        long stamp = intent.getLongExtra("time_stamp", 0L);
        StartParams startParams;
        if (stamp == 0) {
            Serializable raw = intent.getSerializableExtra("start_bean");
            if (raw instanceof StartParams) {
                startParams = (StartParams) raw;
                return getInstance().startApp(context, startParams);
            }
            return false;
        }
        startParams = startParamsCache.remove(Long.valueOf(stamp));
        if (startParams != null) {
            return getInstance().startApp(context, startParams);
        }
        return false;
    }

    /**
     * Returns false for a null context, an unsupported package, or a redirect through
     * DummyActivity. It returns true only when runInstalledApp has been queued, which says nothing
     * about whether the launch succeeded.
     */
    public boolean startApp(Context context, StartParams param) {
        boolean viaDummy;
        Intent launch;
        boolean queued;
        int uid = StartParams.getSpace(param);
        String pkg = StartParams.getPkgName(param);
        String path = StartParams.getApkPath(param);
        viaDummy = StartParams.getDummy(param);
        boolean alt = StartParams.getFlagged(param);
        launch = StartParams.getLaunchIntent(param);
        if (context == null) {
            return false;
        }
        if (PackageSupportCache.PackageSupportChecker.isPackageUnsupported(context, pkg)) {
            ToastHelper.showToastResId(context, R.string.dialog_not_support_content);
            return false;
        }
        // On SDKs above P, with the dummy flag set, the start is routed through DummyActivity.
        // Dummy is cleared first so that the params, when they come back through startFromIntent,
        // take the direct path.
        if (viaDummy && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            param.setDummy(false);
            Intent dummy = new Intent(context, DummyActivity.class);
            // Intent does not implement Serializable, so StartParams holding a launch intent
            // cannot be put in the extra. It is kept in the in-memory cache under the current time
            // instead.
            if (launch == null) {
                dummy.putExtra("start_bean", param);
            } else {
                long stamp = System.currentTimeMillis();
                startParamsCache.put(stamp, param);
                dummy.putExtra("time_stamp", stamp);
            }
            // startActivity is posted to the main thread, and the method returns false because
            // nothing has launched yet.
            AsyncExecutor.runOnMain(() -> launchIntent(context, dummy));
            return false;
        }
        Map stats = new HashMap();
        stats.put("package_name", pkg);
        stats.put("add_space", uid);
        AnalyticsTracker.trackEvent(context, "open_app", stats);
        FirstOpenStats.onPackageAddFinished(context, uid, pkg);
        new StringBuilder().append("startApp ").append(path).append(", c = ").append(uid);
        queued = false;
        try {
            // queued becomes true as soon as executeAfterInit accepts the task without throwing.
            AsyncExecutor.executeAfterInit(() -> runInstalledApp(context, pkg, uid, path, launch, alt, stats, param));
            queued = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return queued;
    }

    /**
     * A null package is ignored; otherwise removal runs after AsyncExecutor init, and action is
     * the flag given to the platform.
     */
    public void uninstallApp(Context context, String pkg, int action, int uid) {
        new StringBuilder().append("uninstallApp: ").append(pkg).append(", ").append(uid);
        if (pkg == null) {
            return;
        }
        AsyncExecutor.executeAfterInit(() -> uninstallPackage(context, uid, pkg, action));
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Matches processName exactly, so "pkg:remote" does not count for "pkg". Any exception from
     * the bridge yields false.
     */
    public boolean isProcessRunning(String procName, int userId) {
        if (procName == null) {
            return false;
        }
        boolean running = false;
        try {
            List<ActivityManager.RunningAppProcessInfo> procs = PlatformBridge.getInstance().getRunningProcesses(userId);
            if (procs != null) {
                Iterator<ActivityManager.RunningAppProcessInfo> it = procs.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    ActivityManager.RunningAppProcessInfo info = it.next();
                    if (info != null && procName.equals(info.processName)) {
                        running = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return running;
    }

    /**
     * Maps positional flags onto InstallParams: isShow becomes checkSdkUpdate, needCapFlag becomes
     * needVmCap, reportAdd becomes needReport and isOwnApk becomes selfPackage. skipCheck,
     * hasExtra and needBind stay false.
     */
    public boolean addApp(Context context, int userId, String gameLib, String apkPath, boolean isOwnApk, boolean isShow, boolean needCapFlag, boolean reportAdd) {
        return addAppCache(context, new InstallParams().setApkPath(apkPath).setCheckSdkUpdate(isShow).setNeedVmCap(needCapFlag).setNeedReport(reportAdd).setGameLib(gameLib).setSelfPackage(isOwnApk).setUserId(userId));
    }

    /**
     * Returns true only when the platform's getIntValue returns a positive code. Success sets the
     * "install_<lib>_<id>" flag that runInstalledApp checks, then runs the per-package follow-up.
     * code starts at -1111 and keeps that value if an exception occurs before the platform call.
     */
    public boolean addAppCache(Context context, InstallParams param) {
        int id = param.userId;
        String lib = param.gameLib;
        String path = param.apkPath;
        boolean self = param.selfPackage;
        boolean check = param.checkSdkUpdate;
        boolean needCap = param.needVmCap;
        boolean needReport = param.needReport;
        boolean extra = param.hasExtra;
        boolean bind = param.needBind;
        int code = -1111;
        new StringBuilder().append("makeAppCacheNew: ").append(path).append(", ").append(self).append(", ").append(id).append(", ").append(check);
        if (context == null || TextUtils.isEmpty(path) || !new File(path).exists()) {
            return false;
        }
        // Without a given name, game-res or inner paths take the name from the path itself, and
        // other paths read it from the APK.
        if (TextUtils.isEmpty(lib)) {
            if (ApkPathUtil.isGameResOrInnerPath(path)) {
                lib = ApkPathUtil.getNameFromPath(path);
            } else {
                lib = resolvePackageName(context, path);
            }
        }
        new StringBuilder().append("makeAppCacheNew: gameLib2 = ").append(lib);
        // skipCheck bypasses the support check. The toast appears only when check is set, but an
        // unsupported package is refused either way.
        if (!param.skipCheck && PackageSupportCache.PackageSupportChecker.isPackageUnsupported(context, lib)) {
            if (check) {
                ToastHelper.showToastResId(context, R.string.dialog_not_support_content);
            }
            return false;
        }
        String full = ApkPathUtil.appendBaseApk(path);
        boolean onlyArm64 = ApkFileUtil.isArm64Only(context, lib, full);
        boolean arm64 = ApkFileUtil.isArm64FromPath(context, lib, full);
        boolean arm32 = !arm64;
        // An APK that is not 64-bit needs the assistant installed; without it the user max is
        // still recorded and the add fails.
        if (!arm64) {
            boolean supported = AssistantPermissionHelper.isAssistantInstalled(context);
            new StringBuilder().append("makeAppCacheNew: installB32 = ").append(supported);
            if (!supported) {
                saveUserMax(context, id);
                return false;
            }
        }
        new StringBuilder().append("makeAppCacheNew: isArm32 = ").append(arm32).append(", isOnlyArm64 = ").append(onlyArm64).append(", gameLib = ").append(lib).append(", checkSdkUpdate = ").append(check);
        if (check) {
            boolean installed = SpManager.getSpBoolean(context, "pkg_list_for_b64", "install_" + lib + "_" + id, false);
            new StringBuilder().append("run: installed = ").append(installed).append(", ").append(lib).append(", ").append(id);
            if (!installed) {
                Analytics.getInstance().recordPackage(context, id, lib, false);
                Analytics.getInstance().recordUser(context, id);
            }
        }
        new StringBuilder().append("makeAppCacheNew: isArm32 = ").append(arm32).append(", isOnlyArm64 = ").append(onlyArm64);
        PlatformBridge platform = getPlatformApi();
        // A failure to notify the platform is logged and the add continues.
        try {
            platform.notifyShutdown();
        } catch (Exception e) {
            Log.e("PlatSdk", "makeAppCacheNew: " + e.getMessage());
        }
        boolean ready = platform.isServiceReady();
        new StringBuilder().append("makeAppCacheNew: ret = ").append(ready);
        if (!ready) {
            platform.bindService(this);
        }
        boolean ok = false;
        // Each base value is the starting flag that the bits below are ORed into. For example, a
        // 64-bit self APK under the host package, in the SP app dir and with bind set, gives
        // 0x10002 | 0x80000 | 0x100000 = 0x190002.
        int flag = arm64 ? 0x10002 : 0x50002;
        try {
            String target;
            if (self) {
                // The extra bits apply only to self APKs whose path contains the host package
                // name; those APKs are always passed by path.
                if (path.contains(context.getPackageName())) {
                    if (SpAppDirChecker.INSTANCE.isInSpAppDir(context, path)) {
                        flag |= 0x80000;
                    }
                    if (bind) {
                        flag |= 0x100000;
                    }
                    if (extra) {
                        flag |= 0x200000;
                    }
                }
                target = path;
            } else if (lib != null && lib.length() > 0) {
                flag |= 0x80000000;
                target = lib;
            } else {
                target = path;
            }
            int specialFlag = SpecialInstallHelper.INSTANCE.getFlagForPackage(lib);
            flag |= specialFlag;
            String finalTarget = target;
            int finalFlag = flag;
            new StringBuilder().append("makeAppCacheNew: gameLib = ").append(lib).append(" flag = ").append(flag);
            // A user id above 0 that getUserIds does not list makes the empty loop call
            // getApiLevel on this thread, with no delay, until it returns that id; fake device
            // info is then checked for the new space.
            if (id > 0) {
                boolean known = false;
                Iterator<Integer> it = PlatformBridge.getInstance().getUserIds().iterator();
                while (it.hasNext()) {
                    if (id == it.next().intValue()) {
                        known = true;
                        break;
                    }
                }
                if (!known) {
                    // poll until the platform reports the requested id
                    for (int level = platform.getApiLevel(); level != id; level = platform.getApiLevel()) {
                    }
                    FakeDeviceInfoManager.checkFakeDeviceInfo(context, id);
                }
            }
            code = platform.getIntValue(id, finalTarget, finalFlag);
            new StringBuilder().append("installApp re = ").append(code)
                    .append(", apk = ").append(finalTarget)
                    .append(", apkPath = ").append(path)
                    .append(", c = ").append(id)
                    .append(", ").append(Integer.toHexString(finalFlag));
            // Runs whatever the code is, so a failed add still raises userMax.
            saveUserMax(context, id);
            ok = code > 0;
            if (code == -100003 && check) {
                ToastHelper.showToastResId(context, R.string.dialog_not_support_content);
            }
            SpecialInstallHelper.INSTANCE.markIfEligible(context, id, lib);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (needReport && check) {
            // The counter's current package is read before it may be cleared. getLevel below uses
            // that read value even when it names a different package.
            String target = StatisticCounter.getCurrentPackage();
            int limit = StatisticCounter.getLimit();
            if (TextUtils.equals(target, lib)) {
                StatisticCounter.setCurrentPackage("");
                StatisticCounter.getInstance(context).resetCount(id, target);
            }
            Map eventParams = new HashMap();
            eventParams.put("package_name", lib);
            eventParams.put("add_space", id);
            eventParams.put("add_type", StatisticCounter.getInstance(context).getLevel(id, target));
            if (ok) {
                StatReporter.getInstance().newEvent().setName("添加应用成功").setId(4000).setParams(AppReportUtil.buildAppReport(context, id, lib)).build().send(context);
                AnalyticsTracker.trackEvent(context, "add_app_success", eventParams);
            } else {
                StatReporter.getInstance().newEvent().setName("添加应用失败").setId(5000).setParams(AppReportUtil.buildAppReport(context, id, lib)).build().send(context);
                AnalyticsTracker.trackEvent(context, "add_app_fail", eventParams);
            }
            boolean firstLaunch = FirstLaunchStats.isFirstAdd(context);
            // A first-add start time is passed only on the first add; otherwise 0 keeps
            // LaunchStatsMap from adding a duration.
            long firstTime = firstLaunch ? SpManager.getSpLong(context, "statistic_flag", "first_add_start_time", 0L) : 0L;
            String evName = ok ? "da_add_cloned_app_success" : "da_add_cloned_app_failed";
            String finalLib = lib;
            EventTracker.trackEventWith(evName, new AddAppTask(this, limit, context, id, finalLib, firstLaunch, ok, code, firstTime));
            FirstOpenStats.onPackageAdded(context, id, finalLib);
        }
        // The install flag is written only on success, and the follow-up steps (cap flag, update
        // check, OBB, incompatible list, platform flag) only apply to a package that was added.
        if (ok) {
            SpManager.putSpBoolean(context, "pkg_list_for_b64", "install_" + lib + "_" + id, true);
            if (needCap) {
                VmCapFlagManager.getInstance(context).checkFlag(id, lib);
            }
            if (check) {
                PackageUpdateChecker2.INSTANCE.checkAllPackages(context, id);
                MicroGInstaller.INSTANCE.addMicroG(context, id, lib, 2);
            }
            ObbUtil.INSTANCE.prepareObb(context, id, lib);
            IncompatiblePackageManager.updateIncompatiblePackages(context, id, lib);
            platform.setLongFlag(id, lib, 24L, false);
        }
        return ok;
    }

    /**
     * Same as preStartApp for user 0.
     */
    public boolean preStartAppByName(Context context, String apkPath, String pkgName) {
        return preStartApp(context, apkPath, pkgName, 0);
    }

    /**
     * Serializable so it can travel as the "start_bean" extra. Setters chain, and the static
     * getters are package-level readers for AppLauncher. The defaults are dummy true and source
     * "unknown".
     */
    public static class StartParams implements Serializable {
        private String apkPath;
        private int space;
        private String pkgName;
        private boolean dummy = true;
        private boolean flagged;
        private Intent launchIntent;
        private String source = "unknown";

        public StartParams setFlagged(boolean flagged) {
            this.flagged = flagged;
            return this;
        }

        static boolean getFlagged(StartParams param) {
            return param.flagged;
        }

        public StartParams setDummy(boolean dummy) {
            this.dummy = dummy;
            return this;
        }

        static boolean getDummy(StartParams param) {
            return param.dummy;
        }

        public StartParams setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        static String getPkgName(StartParams param) {
            return param.pkgName;
        }

        public StartParams setApkPath(String apkPath) {
            this.apkPath = apkPath;
            return this;
        }

        static String getApkPath(StartParams param) {
            return param.apkPath;
        }

        public StartParams setSource(String source) {
            this.source = source;
            return this;
        }

        static String getSource(StartParams param) {
            return param.source;
        }

        static Intent getLaunchIntent(StartParams param) {
            return param.launchIntent;
        }

        public StartParams setSpace(int space) {
            this.space = space;
            return this;
        }

        static int getSpace(StartParams param) {
            return param.space;
        }
    }

    /**
     * Setters chain. needVmCap and checkSdkUpdate default to true, and all other flags default to
     * false.
     */
    public static class InstallParams {
        String gameLib;
        boolean needVmCap = true;
        boolean selfPackage;
        boolean skipCheck;
        boolean hasExtra;
        boolean checkSdkUpdate = true;
        boolean needBind;
        boolean needReport;
        String apkPath;
        int userId;

        public InstallParams setApkPath(String apkPath) {
            this.apkPath = apkPath;
            return this;
        }

        public InstallParams setCheckSdkUpdate(boolean check) {
            this.checkSdkUpdate = check;
            return this;
        }

        public InstallParams setNeedBind(boolean need) {
            this.needBind = need;
            return this;
        }

        public InstallParams setSkipCheck(boolean skip) {
            this.skipCheck = skip;
            return this;
        }

        public InstallParams setNeedReport(boolean report) {
            this.needReport = report;
            return this;
        }

        public InstallParams setGameLib(String lib) {
            this.gameLib = lib;
            return this;
        }

        public InstallParams setNeedVmCap(boolean cap) {
            this.needVmCap = cap;
            return this;
        }

        public InstallParams setSelfPackage(boolean self) {
            this.selfPackage = self;
            return this;
        }

        public InstallParams setUserId(int id) {
            this.userId = id;
            return this;
        }

        public InstallParams setHasExtra(boolean extra) {
            this.hasExtra = extra;
            return this;
        }
    }

    /**
     * An entry stays here until startFromIntent removes it by its stamp; nothing else deletes
     * entries.
     */
    private static final Map<Long, StartParams> startParamsCache = new HashMap<>();
}
