/*
 * Installs APKs into numbered user spaces of the virtual environment reached through
 * BroadcastHelper, launches and pre-starts them, stops and uninstalls them, and backs up or
 * restores per-package plugin directories under the host's data folder. Each chain of launch
 * overloads packs a StartBean and ends in launchByBean, and each chain of install overloads packs
 * an InstallRequest and ends in installAppFromRequest. Launch work runs on ThreadPoolManager after
 * VM initialisation, and above API 28 a launch first bounces once through DummyActivity. The
 * static appContext set by sdkInit is read by the SdkBridge methods, the plugin copy methods and
 * sdkAction, so sdkInit must run before them. Installs and launches share the install_<pkg>_<user>
 * flag in pkg_list_for_b64, and launches feed a recency list that decides which process to stop
 * when memory runs low.
 */
package com.galtenor.kxqp.core;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.ui.DummyActivity;
import com.galtenor.kxqp.util.AbiUtil;
import com.galtenor.kxqp.util.AppReportUtil;
import com.galtenor.kxqp.util.AppUpdateUtil2;
import com.galtenor.kxqp.util.CheckUpdateUtil;
import com.galtenor.kxqp.util.CommonDataUtil;
import com.galtenor.kxqp.util.FirebaseAnalyticsUtil;
import com.galtenor.kxqp.util.FirstStartStatistics;
import com.galtenor.kxqp.util.GradeDialogHelper;
import com.galtenor.kxqp.util.IncompatibleBroadcastManager;
import com.galtenor.kxqp.util.IncompatiblePackageChecker;
import com.galtenor.kxqp.util.InnerAppUtil;
import com.galtenor.kxqp.util.InstallerUtil;
import com.galtenor.kxqp.util.MemoryUtil;
import com.galtenor.kxqp.util.PathStatistic;
import com.galtenor.kxqp.util.PreStartUtil;
import com.galtenor.kxqp.util.ThreadPoolManager;
import com.galtenor.kxqp.util.UserDirUtil;
import com.galtenor.kxqp.util.VmCapFlagManager;
import com.galtenor.kxqp.util.ZenDeskSupport;
import com.ads.callback.ResultCallback;
import com.app.main.Analytics;
import com.app.main.BroadcastHelper;
import com.app.main.SharedPrefsHelper;
import com.app.main.StatisticsBuilder;
import com.ads.whitelist.PackageLists;
import com.tellatia.l6v.mus47bx05zayp;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Singleton that is both the SdkBridge implementation and the ServiceConnection passed to
 * connectService when the VM service is not ready.
 */
public class PlatformSdk implements ServiceConnection, SdkBridge {
    /**
     * Set reflectively in sdkInit when the optional controller class and its probe method exist;
     * otherwise it stays null and removeApp does nothing.
     */
    private VmController vmController;
    /**
     * Cached BroadcastHelper singleton, filled on first use by getVmManager.
     */
    private BroadcastHelper vmManager;
    /**
     * Launched packages stored as "package_userId" strings, most recently launched last; it is
     * read and changed only inside the synchronized isPluginRunning and updateRunningPlugins.
     */
    private ArrayList<String> runningPlugins = new ArrayList<>();
    private static PlatformSdk instance;
    /**
     * Set by sdkInit and read by the SdkBridge entry points, the plugin copy methods and
     * sdkAction, several of which dereference it directly, so sdkInit has to come first.
     */
    private static Context appContext;
    /**
     * Highest user space id known; -1 means it has not yet been loaded from the user_max
     * preference or computed from the config scan.
     */
    public static int maxUserId = -1;

    private PlatformSdk() {}

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static PlatformSdk getInstance() {
        if (instance == null) {
            instance = new PlatformSdk();
        }
        return instance;
    }

    /**
     * The version argument is not passed on; this only forwards the context to sdkInit.
     */
    public void initSdk(Context context, String version) {
        sdkInit(context);
    }

    /**
     * A null context returns before anything is stored. Otherwise the context is kept, GameManager
     * is attached, the controller is loaded if present, and the host's own service is started
     * whether or not the reflective step succeeded.
     */
    @Override
    public void sdkInit(Context context) {
        if (context == null) {
            return;
        }
        appContext = context;
        GameManager.getInstance().attach(appContext);
        try {
            Class<?> clazz = Class.forName("com.tellatia.l6v.mus47bx05zayp");
            // Looking up getServerAppList works as a probe: if the class or that method is absent,
            // an exception jumps to the catch below and vmController stays null.
            clazz.getDeclaredMethod("getServerAppList");
            // getInstance is static, so it is invoked with a null receiver; the result must
            // implement VmController, or the cast throws and is swallowed by the catch.
            Method getInstanceMethod = clazz.getDeclaredMethod("getInstance");
            getInstanceMethod.setAccessible(true);
            vmController = (VmController) getInstanceMethod.invoke(null);
            Method setContextMethod = clazz.getDeclaredMethod("setContext", Context.class);
            setContextMethod.setAccessible(true);
            setContextMethod.invoke(vmController, appContext);
        }catch (Exception e) {
            Log.d("PlatSdk", "No VM version");
        }
        // The action is the host package name plus a fixed suffix, so for a host "com.host" it is
        // "com.host.action.smtmasrv"; handleSdkReceiver builds the same action.
        Intent intent = new Intent(appContext.getPackageName() + ".action.smtmasrv");
        appContext.startService(intent);
    }

    @Override
    public void sdkExit() {
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences("platform", 0);
        String sinfo = sp.getString("update_info", "0");
        // parseInt throws NumberFormatException if the stored string is not numeric; the default
        // "0" parses to 0 and leaves the process running.
        int info = Integer.parseInt(sinfo);
        // The process ends only when bit 0 or bit 1 is set, and bit 1 is cleared before that. For
        // example a stored 3 is written back as 1 and the process is killed; a stored 1 is written
        // back unchanged and the process is killed too.
        if ((info & 3) != 0) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("update_info", String.valueOf(info & (~2)));
            editor.commit(); //同步写入，进程结束前完成
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Looks for an exact processName match in the process list of user space c; a null name, a
     * null list or any exception gives false.
     */
    public boolean isProcessRunning(String processName, int c) {
        if (processName == null) {
            return false;
        }
        boolean isRun = false;
        try {
            List<ActivityManager.RunningAppProcessInfo> procList = BroadcastHelper.getInstance().getRunningAppProcesses(c);
            if (procList == null) return false;
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = procList.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo ravi = iterator.next();
                if (ravi != null && processName.equals(ravi.processName)) {
                    isRun = true;
                    break;
                }
            }
        } catch (Exception risk) {}
        return isRun;
    }

    /**
     * The check runs in the background once the VM is initialised, and the result is handed back
     * on the main thread.
     */
    public void isProcessRunningAsync(String processName, int c, ResultCallback<Boolean> callback) {
        ThreadPoolManager.executeAfterVmInit(() -> {
            final boolean isProcessRunning = isProcessRunning(processName, c);
            ThreadPoolManager.postMain(() -> notifyResult(callback, isProcessRunning));
        });
    }

    /**
     * The callback is called directly, so callers must pass a non-null one.
     */
    private static void notifyResult(ResultCallback callback, boolean result) {
        callback.onResult(result);
    }

    public boolean preStartApp(Context context, String apkPath, String packageName) {
        return preStartAppForUser(context, apkPath, packageName, 0);
    }

    /**
     * Pre-starts a package's launcher activity ahead of a real launch. It returns false when a
     * messenger package has no store package in space c, when the APK path is empty or missing on
     * disk, when context is null, when the package cannot be resolved to an installed one, or when
     * an exception is caught; otherwise true.
     */
    public boolean preStartAppForUser(Context context, String apkPath, String packageName, int c) {
        Log.d("PlatSdk", "preStartApp: " + packageName + ", " + c);
        // Messenger packages are pre-started only when com.android.vending is present in the same
        // user space.
        if (PackageLists.messengerPackages.contains(packageName)) {
            PackageInfo packageInfo = BroadcastHelper.getInstance().getPackageInfo(c, "com.android.vending", 128);
            Log.d("PlatSdk", "preStartApp: packageInfo = " + packageInfo);
            if (packageInfo == null) {
                return false;
            }
        }
        if (apkPath == null || apkPath.length() == 0) {
            return false;
        }
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            return false;
        }
        boolean ret = true;
        if (context == null) {
            return false;
        }
        try {
            BroadcastHelper vmManager = getVmManager(context);
            Log.d("PlatSdk", "preStartApp: 1");
            // When the service is not ready, this object is registered through connectService and
            // the steps below go on without checking readiness again.
            boolean re = vmManager.isServiceReady();
            Log.d("PlatSdk", "preStartApp: 2");
            if (!re) {
                Log.d("PlatSdk", "start service not ready");
                vmManager.connectService(getInstance());
            }
            Log.d("PlatSdk", "preStartApp: 3");
            String pkg = packageName;
            // With no package name given, it is read from the APK archive and must already be
            // installed in the VM, otherwise the call returns false.
            if (pkg == null || pkg.length() == 0) {
                pkg = resolvePackageName(context, apkPath);
                PackageInfo pi = vmManager.getInstalledPackageInfo(pkg, PackageManager.GET_META_DATA);
                if (pi == null) {
                    Log.d("PlatSdk", "startAppNew pkg not installed " + pkg);
                    return false; //未安装
                }
            }
            // Stopping other processes is only queued here, so it may still be running while the
            // activity is pre-started.
            stopProcessesAsync(context, pkg, c);
            Log.d("PlatSdk", "preStartApp: 4");
            // Action 0 moves pkg in space c to the end of the recency list that stopOtherProcesses
            // reads.
            updateRunningPlugins(pkg, 0, c);
            Log.d("PlatSdk", "preStartApp: 5");
            // A MAIN/LAUNCHER intent restricted to pkg selects that package's launcher activity.
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setPackage(pkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            vmManager.preStartActivity(0, pkg, 0, intent);
        }catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        Log.d("PlatSdk", "preStartApp: end");
        return ret;
    }

    public boolean launchApp(Context context, String apkPath, String packageName) {
        return launchAppForUser(context, apkPath, packageName, 0);
    }

    public boolean launchAppForUser(Context context, String apkPath, String packageName, int c) {
        return launchAppWithFlag(context, apkPath, packageName, c, true);
    }

    public boolean launchAppWithFlag(Context context, String apkPath, String packageName,
        int c, boolean useDummy) {
        return launchAppFull(context, c, packageName, apkPath, useDummy, false);
    }

    /**
     * Every launch overload fills a StartBean and hands it to launchByBean; launchApp uses user 0
     * with the dummy activity on, and checkUpdate is false unless passed in here.
     */
    public boolean launchAppFull(Context context, int c, String packageName,
        String apkPath, boolean useDummy, boolean checkUpdate) {
        return launchByBean(context, new StartBean()
                .setUserId(c)
                .setPackageName(packageName)
                .setApkPath(apkPath)
                .setUseDummyActivity(useDummy)
                .setCheckSdkUpdate(checkUpdate));
    }

    /**
     * 从 DummyActivity 中二次启动应用
     */
    public boolean launchAppFromIntent(Context context, Intent intent) {
        // Only a StartBean in the start_bean extra is accepted; a null intent or any other extra
        // gives false.
        if (intent != null) {
            Serializable sy = intent.getSerializableExtra("start_bean");
            if (sy instanceof StartBean) {
                return getInstance().launchByBean(context, (StartBean) sy);
            }
        }
        return false;
    }

    /**
     * Returns false for a null context and for the bounce through DummyActivity, and true once the
     * launch is queued; the actual start result is only logged and reported inside runLaunch.
     */
    public boolean launchByBean(Context context, StartBean bean) {
        Log.d("PlatSdk", "startAppNew: ");
        final int c = bean.userId;
        String packageName = bean.packageName;
        String apkPath = bean.apkPath;
        boolean useDummy = bean.useDummyActivity;
        final boolean checkUpdate = bean.checkSdkUpdate;
        if (context == null) {
            return false;
        }
        // Above API 28 the first call clears useDummyActivity and sends the same bean through
        // DummyActivity, which comes back through launchAppFromIntent; that second pass sees the
        // flag cleared and goes on to launch.
        if (useDummy && Build.VERSION.SDK_INT > 28) {
            bean.setUseDummyActivity(false);
            Intent intent = new Intent(context, DummyActivity.class);
            intent.putExtra("start_bean", bean);
            context.startActivity(intent);
            return false;
        }
        // The event carries the package name as appname and the user id as space_index.
        Map<String, Object> map = new HashMap<>();
        map.put("appname", packageName);
        map.put("space_index", c);
        Analytics.trackEvent(context, "launch_app", map);
        FirebaseAnalyticsUtil.logEvent(context, "open_app");
        FirstStartStatistics.reportFirstStart(context, c, packageName);
        boolean ret = true;
        Log.d("PlatSdk", "startApp " + apkPath + ", c = " + c);
        MemoryUtil.postRamReportNow(context);
        try {
            // All launch work happens in runLaunch after VM initialisation; exceptions thrown
            // there are not seen here, only a failure to queue the task.
            ThreadPoolManager.executeAfterVmInit(() -> runLaunch(context, packageName, c, apkPath, checkUpdate));
        }catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Runs the launch in a fixed order: environment checks, first-run imports and install, VM
     * service setup, starting the launcher activity with one repair attempt, then reports and flag
     * cleanup. Any exception after the pre-start step is caught at the end and only printed.
     */
    private void runLaunch(Context context, String packageName, int c, String apkPath, boolean checkUpdate) {
        ZenDeskSupport.setRecentApp(context, packageName);
        // gamePath, not the raw apkPath, is what later steps use for pre-start, package resolution
        // and the currentGamePath preference.
        String gamePath = AppUpdateUtil2.formPathLegal(context, c, packageName, apkPath);
        CheckUpdateUtil.getInstance().checkDefaultPkgs(context, c);
        IncompatiblePackageChecker.checkIncompatiblePackage(c, packageName);
        IncompatibleBroadcastManager.disableScreenBroadcasts(context, c, packageName);
        UserDirUtil.checkUserDir(context, c);

        // installAppFromRequest sets install_<pkg>_<user> after a successful install, so the
        // imports and install below run only until the package is installed in this space.
        boolean installed = SharedPrefsHelper.getBoolean(context, "pkg_list_for_b64", "install_" + packageName + "_" + c, false);
        Log.d("PlatSdk", "run: installed = " + installed + ", " + packageName + ", " + c);
        if (!installed) {
            GameManager.getInstance().checkGmsSdkStatus(context, c);
            GameManager.getInstance().importLoginSdkInternal(context, packageName, c, false, false);
            GameManager.getInstance().addGoogleGames(context, c);
            ensureAppInstalled(context, c, packageName, apkPath);
        }
        // For messenger packages the store package must also be installed in the same space; if
        // its flag is missing, the Google games are added again.
        if (PackageLists.messengerPackages.contains(packageName)) {
            installed = SharedPrefsHelper.getBoolean(context, "pkg_list_for_b64", "install_" + "com.android.vending" + "_" + c, false);
            Log.d("PlatSdk", "adGame qr = " + installed);
            if (!installed) {
                GameManager.getInstance().addGoogleGames(context, c);
            }
        }

        VmCapFlagManager.getInstance(context).checkFlagAndEffective(c, packageName);
        // Pre-start receives gamePath, so it sees the same path the launch will use.
        PreStartUtil.preStartApp(packageName, context, gamePath, c);

        try {
            BroadcastHelper vmManager = getVmManager(context);
            vmManager.initVm();
            boolean re = vmManager.isServiceReady();
            if (!re) {
                Log.d("PlatSdk", "start service not ready");
                vmManager.connectService(getInstance());
            }
            Log.d("PlatSdk", "run: pkgName = " + packageName);
            String pkg = packageName;
            // Same resolution as preStartAppForUser, except that the installed check is made in
            // space c.
            if (pkg == null || pkg.length() == 0) {
                pkg = resolvePackageName(context, gamePath);
                PackageInfo info = vmManager.getPackageInfo(c, pkg, PackageManager.GET_META_DATA);
                Log.d("PlatSdk", "run: info = " + info);
                if (info == null) {
                    Log.d("PlatSdk", "startAppNew pkg not installed " + pkg);
                    return;
                }
            }
            // The preference is written before the start, so it names this game even when
            // startActivity fails.
            context.getSharedPreferences("gameInfo", Context.MODE_PRIVATE).edit()
                    .putString("currentGamePath", gamePath).apply();

            stopProcessesAsync(context, pkg, c);
            updateRunningPlugins(pkg, 0, c);
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setPackage(pkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // sRes 0 means the activity started; -100 triggers one reinstall and a second start;
            // any other value is reported as a failure that was not repaired.
            int sRes = vmManager.startActivity(c, intent);
            Log.d("PlatSdk", "run: sRes = " + sRes);
            String report = AppReportUtil.buildAppReportWithFlag(context, c, packageName, checkUpdate);
            // This first report is always sent, with key 39000 on success and 109000 otherwise;
            // the repair path sends a second one with 110000 or 7000.
            StatisticsBuilder.create().reset().description("首次启动应用上报").priKey1((sRes == 0) ? 39000 : 109000).stringKey1(report).buildImmediate(context);
            if (sRes == -100) {
                ensureAppInstalled(context, c, packageName, apkPath);
                sRes = vmManager.startActivity(c, intent);
                Log.d("PlatSdk", "second run = " + sRes);
                StatisticsBuilder.create().reset().description("修复启动应用上报").priKey1((sRes == 0) ? 110000 : 7000).stringKey1(report).buildImmediate(context);
                FirebaseAnalyticsUtil.logEvent(context, sRes == 0 ? "open_app_success" : "open_app_fail");
            } else if (sRes != 0) {
                StatisticsBuilder.create().reset().description("首次启动失败后未修复的应用").priKey1(114000).stringKey1(report).buildImmediate(context);
                FirebaseAnalyticsUtil.logEvent(context, "open_app_fail");
            } else {
                FirebaseAnalyticsUtil.logEvent(context, "open_app_success");
            }
            // The rating dialog check and the delayed RAM report follow only a successful start,
            // including one that succeeded after the repair.
            if (sRes == 0) {
                GradeDialogHelper.checkGradeDialog(context, GradeDialogHelper.getGrade());
                MemoryUtil.postRamReportAfter60s(context);
            }
            FirstStartStatistics.reportFirstLaunch(context, c, packageName, sRes);
            // A launch in any space above 0 clears one_time_free_start; the flag reads true when
            // it was never written, so the first such launch writes false.
            if (c > 0) {
                boolean cleanDaily = SharedPrefsHelper.getBoolean(context, "pay_config", "one_time_free_start", true);
                if (cleanDaily) {
                    SharedPrefsHelper.putBoolean2(context, "pay_config", "one_time_free_start", false);
                }
            }

            // The key is "pkg/versionName" from the host's own PackageManager, so com.foo at
            // version 1.2 gives "com.foo/1.2". When pkg is not installed on the host the lookup
            // throws, pkgKey stays null and the flag below is left alone.
            String pkgKey = null;
            try {
                PackageInfo fpi = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_META_DATA);
                pkgKey = pkg + ((null != fpi) ? "/" + fpi.versionName : "");
            }catch (Exception e) {}
            SharedPreferences sp = context.getSharedPreferences("platform_apps", 0);
            // A stored 1 for this key is reset to 0 after the launch; other values are not
            // touched.
            if (pkgKey != null && sp.getInt(pkgKey, -1) == 1) {
                sp.edit().putInt(pkgKey, 0).apply(); //清除标志
            }
        }catch (Exception risk) {
            risk.printStackTrace();
        }
    }

    /**
     * A package with a stored path is reinstalled without update checks or result reports.
     * Otherwise its name becomes the current path key and the install runs with both, so
     * installAppFromRequest records one path count for it and sends the add-app reports.
     */
    private void ensureAppInstalled(Context context, int c, String packageName, String apkPath) {
        if (PathStatistic.getInstance(context).hasStoredPath(c, packageName)) {
            installAppCacheExt(context, c, packageName, apkPath, InnerAppUtil.isInnerOrJarPath(apkPath),
                    false, true, false);
        } else {
            PathStatistic.setCurrentPathKey(packageName);
            boolean useApk = InnerAppUtil.isInnerOrJarPath(apkPath);
            installAppCacheExt(context, c, packageName, apkPath, useApk, true, true, true);
        }
    }

    /**
     * Two Facebook-family names count as a pair, so launching one never makes stopOtherProcesses
     * stop the other.
     */
    private boolean isFacebookPair(String process, String pkg) {
        if(process == null || pkg == null) return false;
        if(process.startsWith("com.facebook") && pkg.startsWith("com.facebook")) {
            return true;
        }
        return false;
    }

    /**
     * Tells whether process was launched in space c according to runningPlugins. An entry matches
     * when its part before the last "_" equals process and its suffix equals c; when process
     * equals pkg no entry matches. An empty list returns true, so with nothing tracked every
     * candidate counts as running.
     */
    private synchronized boolean isPluginRunning(String process, String pkg, int c) {
        if(process == null || pkg == null) return false;
        int plen = runningPlugins.size();
        for (int i = 0; i < plen; i++) {
            String key = runningPlugins.get(i);
            String process2 = key;
            int c2 = -1;
            // An entry with no "_" after its first character, or nothing after the "_", keeps the
            // whole key as its name and c2 of -1, so it matches no user space.
            int index = process2 != null ? process2.lastIndexOf("_") : -1;
            if (index > 0 && index < process2.length() - 1) {
                try {
                    // The user id is everything after the last "_", so "com.foo_3" gives 3 and
                    // "com.foo_12" gives 12. Underscores inside the package name don't matter
                    // because the user suffix is always appended last.
                    c2 = Integer.parseInt(process2.substring(index + 1));
                    process2 = process2.substring(0, index);
                }catch (Exception e) {}
            }

            // Example: process "com.bar" with c 1 matches entry "com.bar_1" and returns true;
            // entry "com.bar_2" is passed over.
            if (process.equals(pkg) || (!process.equals(process2) || c != c2)) {
                continue;
            }
            return true;
        }
        if (plen == 0) {
            return true;
        }
        return false;
    }

    /**
     * Action 0 removes any entry for (process, c) and appends a fresh one, so the list holds at
     * most one entry per pair, ordered by last launch. Action 1 only removes the entry; other
     * actions change nothing.
     */
    private synchronized void updateRunningPlugins(String process, int action, int c) {
        int i;
        switch (action) {
            case 0:
                for (i = 0; i < runningPlugins.size(); i++) {
                    String key = runningPlugins.get(i);
                    String process2 = key;
                    int c2 = -1;
                    int index = process2 != null ? process2.lastIndexOf("_") : -1;
                    if (index > 0 && index < process2.length() - 1) {
                        try {
                            c2 = Integer.parseInt(process2.substring(index + 1));
                            process2 = process2.substring(0, index);
                        } catch (Exception e) {
                        }
                    }

                    // Removing only the first match is enough, because the append below never
                    // leaves two entries for one pair.
                    if (process.equals(process2) && c2 == c) {
                        runningPlugins.remove(i);
                        break;
                    }
                }
                runningPlugins.add(process + "_" + c);
                break;
            case 1:
                for (i = 0; i < runningPlugins.size(); i++) {
                    String key = runningPlugins.get(i);
                    String process2 = key;
                    int c2 = -1;
                    int index = process2 != null ? process2.lastIndexOf("_") : -1;
                    if (index > 0 && index < process2.length() - 1) {
                        try {
                            c2 = Integer.parseInt(process2.substring(index + 1));
                            process2 = process2.substring(0, index);
                        } catch (Exception e) {
                        }
                    }

                    if (process.equals(process2) && c2 == c) {
                        runningPlugins.remove(i);
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Queues stopOtherProcesses on ThreadPoolManager to run after VM initialisation.
     */
    private void stopProcessesAsync(Context context, String pkg, int c) {
        ThreadPoolManager.executeAfterVmInit(() -> stopOtherProcesses(context, pkg, c));
    }

    /**
     * When available memory is at or below the threshold, stops at most one tracked process in
     * each user space, other than pkg in space c. Processes not found in runningPlugins, or that
     * pair with pkg as Facebook apps, are kept; any exception ends the scan silently.
     */
    private void stopOtherProcesses(Context context, String pkg, int c) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The fallback threshold is 209715200 bytes, which is 200 MiB, and applies only below
            // API 16.
            float minMem = 2.097152E08F;
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            if (Build.VERSION.SDK_INT >= 16) {
                // Example: with 4 GiB total the threshold is about 644 MB, and the method returns
                // early while availMem is above it.
                minMem = 0.15f * mi.totalMem; //剩余内存小于15%时触发停止进程
            }
            if (mi.availMem > minMem) {
                return;
            }
            // Spaces 0 to maxId inclusive are scanned, so a maxId of 2 reads three process lists.
            int maxId = getMaxUserId(context);
            for (int d = 0; d < maxId + 1; d++) {
                List<ActivityManager.RunningAppProcessInfo> procList = getVmManager(context).getRunningAppProcesses(d);
                if (procList == null) continue;
                Iterator<ActivityManager.RunningAppProcessInfo> iterator = procList.iterator();
                while (iterator.hasNext()) {
                    ActivityManager.RunningAppProcessInfo ravi = iterator.next();
                    String process = null;
                    if (ravi != null) {
                            process = ravi.processName;
                    }
                    // A ":suffix" is stripped, so "com.foo:remote" is treated as "com.foo"; a name
                    // starting with ":" keeps its colon because index 0 is excluded.
                    int index = process != null ? process.lastIndexOf(":") : -1;
                    if (index > 0) {
                        process = process.substring(0, index);
                    }
                    // The package being launched is kept in its own space but can still be stopped
                    // in other spaces.
                    if (process == null || (process.equals(pkg) && c == d)) {
                        continue;
                    }
                    if (!isPluginRunning(process, pkg, d)) {
                        continue;
                    }
                    if (isFacebookPair(process, pkg)) {
                        continue;
                    }
                    Log.d("PlatSdk", " stop ppkg = " + process);
                    getVmManager(context).stopPackage(d, process);
                    // Action 1 drops the stopped process from the recency list, so it is not
                    // picked again until it is launched anew.
                    updateRunningPlugins(process, 1, d);
                    // only one process per user is stopped
                    break;
                }
            }
        }catch (Exception e) {}
    }

    /**
     * Stops packageName in space c at once, with none of the memory or recency checks used by
     * stopOtherProcesses.
     */
    public void stopAppProcess(Context context, String packageName, int c) {
        if (context == null || packageName == null) {
            return;
        }
        try {
            getVmManager(context).stopPackage(c, packageName);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uninstallApp(Context context, String packageName, int mode) {
        uninstallAppForUser(context, packageName, mode, 0);
    }

    /**
     * The removal runs in the background after VM initialisation, and its outcome is not returned
     * to the caller.
     */
    public void uninstallAppForUser(Context context, String packageName, int mode, int c) {
        Log.d("PlatSdk", "uninstallApp: " + packageName + ", " + c);
        if (packageName == null) {
            return;
        }
        ThreadPoolManager.executeAfterVmInit(() -> {
            removeInstalledApp(context, c, packageName, mode);
        });
    }

    /**
     * The report and the uninstall_<pkg>_<user> flag are written before the uninstall call, so
     * both are recorded even when that call throws. The install_ flag for the package is not
     * cleared here.
     */
    private void removeInstalledApp(Context context, int c, String packageName, int mode) {
        String report = AppReportUtil.buildAppReport(context, c, packageName);
        StatisticsBuilder.create().reset()
                .description("删除应用")
                .priKey1(36000).stringKey1(report)
                .buildImmediate(context);
        SharedPrefsHelper.putBoolean2(context, "pkg_list_for_b64", "uninstall_" + packageName + "_" + c, true);
        try {
            getVmManager(context).uninstallPackage(c, packageName, mode);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The intent argument is not used, and the null package name makes the launch read the package
     * from apkPath.
     */
    public boolean startAppIntent(Context context, String apkPath, Intent intent) {
        return launchApp(context, apkPath, null);
    }

    /**
     * Uses the static appContext from sdkInit.
     */
    @Override
    public boolean startApp(String apkPath) {
        return startAppIntent(appContext, apkPath, null);
    }

    @Override
    public boolean makeAppCache(String apkPath) {
        return prepareAppCache(appContext, apkPath);
    }

    /**
     * These overloads default to user 0, the APK path not forced, update checks and cache update
     * on, and no result report; each one ends in installAppFromRequest.
     */
    public boolean installAppCache(Context context, String apkPath) {
        return installAppCacheFlag(context, apkPath, false);
    }

    public boolean installAppCacheFlag(Context context, String apkPath, boolean use) {
        return installAppCacheForUser(context, apkPath, use, 0);
    }

    public boolean installAppCacheForUser(Context context, String apkPath, boolean use, int c) {
        return installAppCacheWithCheck(context, apkPath, use, c, true);
    }

    public boolean installAppCacheWithCheck(Context context, String apkPath, boolean use,
        int c, boolean checkSdkUpdate) {
        return installAppCacheFull(context, apkPath, use, c, checkSdkUpdate, true);
    }

    public boolean installAppCacheFull(Context context, String apkPath, boolean use,
        int c, boolean checkSdkUpdate, boolean updateCache) {
        return installAppFromRequest(context, new InstallRequest()
                .setUserId(c)
                .setApkPath(apkPath)
                .setUseApkPath(use)
                .setCheckSdkUpdate(checkSdkUpdate)
                .setUpdateCache(updateCache));
    }

    /**
     * Used by ensureAppInstalled; unlike the other overloads it passes the package name and can
     * switch result reporting on.
     */
    public boolean installAppCacheExt(Context context, int c, String packageName, String apkPath,
        boolean use, boolean checkUpdate, boolean updateCache, boolean addReport) {
        return installAppFromRequest(context, new InstallRequest()
                .setUserId(c)
                .setPackageName(packageName)
                .setApkPath(apkPath)
                .setUseApkPath(use)
                .setCheckSdkUpdate(checkUpdate)
                .setUpdateCache(updateCache)
                .setReportResult(addReport));
    }

    /**
     * Installs an APK into space request.userId and returns true only when installPackage returns
     * a positive value. It works out the package name, checks the 32-bit route, runs first-install
     * imports, creates the user space when needed, installs, records path and result statistics,
     * and on success writes the install_ flag that runLaunch checks.
     */
    public boolean installAppFromRequest(Context context, InstallRequest request) {
        final int c = request.userId;
        String packageName = request.packageName;
        String apkPath = request.apkPath;
        boolean use = request.useApkPath;
        boolean checkSdkUpdate = request.checkSdkUpdate;
        boolean updateCache = request.updateCache;
        boolean reportResult = request.reportResult;
        Log.d("PlatSdk", "makeAppCacheNew: " + apkPath + ", " + use + ", " + c + ", " + checkSdkUpdate);
        // A null context, an empty path or a missing file fails at once, before the user id is
        // synced.
        if (context == null || TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
            Log.d("PlatSdk", "makeAppCacheNew: args error");
            return false;
        }
        boolean ret = true;
        // An empty package name becomes null, so the derivation below handles both the same way.
        String gameLib = packageName;
        if (TextUtils.isEmpty(gameLib)) {
            gameLib = null;
        }
        if (TextUtils.isEmpty(gameLib)) {
            final String preFix = Environment.getExternalStorageDirectory().toString();
            Log.d("PlatSdk", "makeAppCacheNew: gameLib = " + gameLib + ", preFix = " + preFix);
            // Inner or jar paths use their directory name; other paths outside external storage
            // and outside the host's /data/data folder are parsed as archives. A path under either
            // root leaves gameLib null.
            if (InnerAppUtil.isInnerOrJarPath(apkPath)) {
                gameLib = InnerAppUtil.getJarOrDirName(apkPath);
            } else if(!apkPath.startsWith(preFix) && !apkPath.startsWith("/data/data/" + context.getPackageName())) {
                gameLib = resolvePackageName(context, apkPath);
            }
        }
        boolean isArm32 = false;
        Log.d("PlatSdk", "makeAppCacheNew: gameLib2 = " + gameLib);

        // Only used in the log lines below.
        boolean isOnly64ArmApp = AbiUtil.isArm64Only(context, gameLib);
        // A package not ready for the default ABI takes the 32-bit route, and the whole install
        // fails when the 32-bit helper is not installed; the user id is still synced before
        // returning.
        if (!CommonDataUtil.isPkgReady(context, gameLib)) {
            isArm32 = true;
            boolean ready32 = InstallerUtil.checkInstalled32(context);
            Log.d("PlatSdk", "makeAppCacheNew: installB32 = " + ready32);
            if (!ready32) {
                syncMaxUserId(context, c);
                return false;
            }
        }
        Log.d("PlatSdk", "makeAppCacheNew: isArm32 = " + isArm32 + ", isOnlyArm64 = " + isOnly64ArmApp
                + ", gameLib = " + gameLib + ", checkSdkUpdate = " + checkSdkUpdate);
        // The same first-install imports as runLaunch, keyed on the same install_<pkg>_<user>
        // flag.
        if (checkSdkUpdate) {
            boolean installed = SharedPrefsHelper.getBoolean(context, "pkg_list_for_b64", "install_" + gameLib + "_" + c, false);
            Log.d("PlatSdk", "run: installed = " + installed + ", "+ gameLib + ", " + c);
            if (!installed) {
                GameManager.getInstance().checkGmsSdkStatus(context, c);
                GameManager.getInstance().importLoginSdkInternal(context, gameLib, c, false, false);
                GameManager.getInstance().addGoogleGames(context, c);
            }
        }
        Log.d("PlatSdk", "makeAppCacheNew: isArm32 = " + isArm32 + ", isOnlyArm64 = " + isOnly64ArmApp);
        BroadcastHelper vmManager = getVmManager(context);
        // A failure in initVm is only logged; the ready check and the install still run.
        try {
            vmManager.initVm();
        } catch (Exception e) {
            Log.e("PlatSdk", "makeAppCacheNew: " + e.getMessage());
        }
        boolean re = vmManager.isServiceReady();
        Log.d("PlatSdk", "makeAppCacheNew: ret = " + re);
        if (!re) {
            Log.d("PlatSdk", "make service not ready");
            vmManager.connectService(this);
        }
        // Flags appear in hex in the install log: 65538 as 10002 and 327682 as 50002.
        int flag = 65538;

        if (isArm32) {
            flag = 327682;
        }
        try {
            String file = apkPath;
            // When the caller does not force the APK path and a package name is known, the install
            // names the package instead of the file and sets the top bit, so 65538 becomes
            // 0x80010002.
            if (!(use || gameLib == null || gameLib.length() <= 0)) {
                flag |= Integer.MIN_VALUE;
                file = gameLib;
            }
            // For users above 0, the user must exist before the install. Users are created until c
            // exists, or createUser stops returning rising ids below it; the user directory is
            // initialised once c exists.
            if (c > 0) {
                // backuped ends true when c is already one of the existing user ids, and then no
                // user is created.
                boolean backuped = false;
                Iterator<Integer> iterator = BroadcastHelper.getInstance().getUserIds().iterator();
                while (iterator.hasNext()) {
                    if (c == iterator.next()) {
                        backuped = true;
                    }
                }
                if (!backuped) {
                    int created = -1;
                    // Example: with user 1 existing and c 3, createUser returning 2 and then 3
                    // ends the loop at 3, and the directory for user 3 is set up; if a call does
                    // not return a higher id, the loop stops and no directory is set up.
                    while (created < c) {
                        int next = vmManager.createUser();
                        if (next <= created) {
                            break;
                        }
                        created = next;
                    }
                    if (created == c) {
                        UserDirUtil.initUserDir(context, c);
                    }
                }
            }
            // A positive result counts as success; zero or a negative value counts as failure.
            final int ret2 = vmManager.installPackage(c, file, flag);
            Log.d("PlatSdk", "installApp re = " + ret2 + ", apk = " + file
                    + ", apkPath = " + apkPath
                    + ", c = " + c
                    + ", "  + Integer.toHexString(flag));
            // Runs only when installPackage returns normally; an exception skips the sync.
            syncMaxUserId(context, c);
            ret = ret2 > 0;
        }catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        // Path and result statistics need both reportResult and checkSdkUpdate, which
        // ensureAppInstalled sets only for a package with no stored path.
        if (reportResult && checkSdkUpdate) {
            String currentPathKey = PathStatistic.getCurrentPathKey();
            // The current path key set by ensureAppInstalled is used once: it is cleared and
            // counted only when it names this package.
            if (TextUtils.equals(currentPathKey, gameLib)) {
                PathStatistic.setCurrentPathKey("");
                PathStatistic.getInstance(context).recordPathCount(c, currentPathKey);
            }
            if (ret) {
                final String report = AppReportUtil.buildAppReport(context, c, gameLib);
                // Success is reported under key 4000, failure under 5000, each with the same app
                // report text.
                StatisticsBuilder.create().reset()
                        .description("添加应用成功")
                        .priKey1(4000).stringKey1(report)
                        .buildImmediate(context);
                FirebaseAnalyticsUtil.logEvent(context, "add_app_success");
            } else {
                final String report = AppReportUtil.buildAppReport(context, c, gameLib);
                StatisticsBuilder.create().reset()
                        .description("添加应用失败")
                        .priKey1(5000).stringKey1(report)
                        .buildImmediate(context);
                FirebaseAnalyticsUtil.logEvent(context, "add_app_fail");
            }
            FirstStartStatistics.reportFirstAddStart(context, c, gameLib);
        }

        // On success the optional cache flag check runs, screen broadcasts are disabled, the
        // package flags are set, and the install_ flag is written last.
        if (ret) {
            if (updateCache) {
                VmCapFlagManager.getInstance(context).checkFlag(c, gameLib);
            }
            IncompatibleBroadcastManager.disableScreenBroadcasts(context, c, gameLib);
            vmManager.setPackageFlags(c, gameLib, 24L, false);
            SharedPrefsHelper.putBoolean2(context, "pkg_list_for_b64", "install_" + gameLib + "_" + c, true);
        }

        return ret;
    }

    /**
     * Loads maxUserId from user_max, or from the config scan when the preference is absent, then
     * raises and stores it when c is larger. Example: a stored 2 and c 3 write 3; c 1 changes
     * nothing.
     */
    private void syncMaxUserId(Context context, int c) {
        SharedPreferences sp = context.getSharedPreferences("platform",0);
        if (maxUserId < 0) {
            maxUserId = sp.getInt("user_max", -1);
            if (maxUserId < 0) {
                maxUserId = computeMaxUserId(context);
            }
        }
        if (c > maxUserId) {
            sp.edit().putInt("user_max", c).apply();
            maxUserId = c;
        }
    }

    /**
     * Uses the installAppCache defaults: user 0, update checks on, no result report.
     */
    public boolean prepareAppCache(Context context, String apkPath) {
        boolean prepare = installAppCache(context, apkPath);
        return prepare;
    }

    /**
     * game is an APK path; its package name, read from the archive, names the directory under
     * gameplugins that is deleted with everything in it.
     */
    public void removeGamePlugin(String game) {
        if (game == null || game.length() == 0) {
            return;
        }
        if (appContext == null) {
            return;
        }
        appContext.getPackageManager();
        String pkg = resolveGamePackage(game);
        String root = "/data/data/" + appContext.getPackageName();
        File gameRoot = new File(root + "/gameplugins/" + pkg);
        if (gameRoot.exists()) {
            deleteRecursive(gameRoot);
        }
    }

    /**
     * Copies the package's directory under the host's gameplugins folder out to outRoot/<pkg>/,
     * after adding a trailing separator to outRoot. outRoot must not be null and sdkInit must have
     * run.
     */
    public void restoreGamePlugin(String game, String outRoot) {
        if(!outRoot.endsWith(File.separator)) {
            outRoot += File.separator;
        }
        appContext.getPackageManager();
        String pkg = resolveGamePackage(game);
        String root = "/data/data/" + appContext.getPackageName();
        File gameRoot = new File(root + "/gameplugins/" + pkg);
        if (gameRoot.exists()) {
            copyPluginTree(gameRoot, outRoot + pkg + "/", root + "/gameplugins/" + pkg, null);
        }
    }

    /**
     * Copies outRoot/<pkg> into the host's gameplugins/<pkg> directory when the outside copy
     * exists.
     */
    public void backupGamePlugin(String game, String outRoot) {
        if(!outRoot.endsWith(File.separator)) {
            outRoot += File.separator;
        }
        appContext.getPackageManager();
        String pkg = resolveGamePackage(game);
        String root = "/data/data/" + appContext.getPackageName();
        File gameRoot = new File(outRoot + pkg);
        if (gameRoot.exists()) {
            copyPluginTree(gameRoot, root + "/gameplugins/" + pkg + "/", outRoot + pkg, null);
        }
    }

    /**
     * Unlike removeGamePlugin, this takes the package name itself rather than an APK path.
     */
    public void deleteGamePlugin(String pkg) {
        if (pkg == null || pkg.length() == 0) {
            return;
        }
        if(appContext == null) {
            return;
        }
        String root = "/data/data/" + appContext.getPackageName();
        File gameRoot = new File(root + "/gameplugins/" + pkg);
        if (gameRoot.exists()) {
            deleteRecursive(gameRoot);
        }
    }

    /**
     * Always true, because isPackageSupported accepts every package.
     */
    @Override
    public boolean isVmRunnable(String packageName) {
        return isPackageSupported(appContext, packageName);
    }

    @Override
    public void removeApp(String packageName) {
        // Without the controller loaded in sdkInit this call does nothing.
        if (vmController == null) {
            return;
        }
        vmController.removeApp(packageName);
    }

    /**
     * Returns true for every package, including null.
     */
    public boolean isPackageSupported(Context context, String pkg) {
        return true;
    }

    /**
     * Marks pkg with 1 in platform_wlist; empty names, null and an unset context are ignored.
     */
    private void markWhitelisted(String pkg) {
        if (appContext == null || pkg == null || pkg.length() == 0) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences("platform_wlist", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(pkg, 1);
        editor.apply();
    }

    /**
     * Dispatches integer action codes to methods of this class, casting positional arguments to
     * fixed types, so an argument of the wrong type throws ClassCastException to the caller. It
     * returns a Boolean for codes 2, 3 and 8, a list of package names for 27, and null otherwise,
     * including when arguments are missing; unknown codes do nothing.
     */
    public Object sdkAction(int action, Object ...args) {
        Object ret = null;
        String pkg;
        String root;
        switch (action) {
            case 0:
                if (args != null && args.length > 0) {
                    // The version in args[1] is passed on, but initSdk does not use it.
                    String version = args.length > 1 ? (String) args[1] : null;
                    initSdk((Context) args[0], version);
                }
                break;
            case 1:
                sdkExit();
                break;
            case 2:
                if (args != null && args.length > 0) {
                    boolean start = startApp((String) args[0]);
                    // The result is boxed into a Boolean for the Object return value.
                    ret = new Boolean(start);
                }
                break;
            case 3:
                if (args != null && args.length > 0) {
                    boolean fi = makeAppCache((String) args[0]);
                    ret = new Boolean(fi);
                }
                break;
            case 4:
                // Codes 5 and 6 need two arguments, the game path and the outside root.
                if(args == null || args.length <= 0)    break;
                removeGamePlugin((String) args[0]);
                break;
            case 5:
                if(args == null || args.length <= 1)    break;
                restoreGamePlugin((String) args[0], (String) args[1]);
                break;
            case 6:
                if(args == null || args.length <= 1)    break;
                backupGamePlugin((String) args[0], (String) args[1]);
                break;
            case 7:
                if (args != null && args.length > 0) {
                    deleteGamePlugin((String) args[0]);
                }
                break;
            case 8:
                if (args != null && args.length > 0) {
                    boolean ret2 = isVmRunnable((String) args[0]);
                    ret = new Boolean(ret2);
                }
                break;
            // Code 16 passes the package name to the optional controller.
            case 16:
                if (args != null && args.length > 0) {
                    removeApp((String) args[0]);
                }
                break;
            case 20:
                // Code 20 needs a context and an intent, in that order.
                if (args != null && args.length > 1) {
                    handleSdkReceiver((Context) args[0], (Intent) args[1]);
                }
                break;
            case 24:
                if (args != null && args.length > 0) {
                    markWhitelisted((String) args[0]);
                }
                break;
            // Code 25 stores the backup root that code 26 reads; a null root is ignored.
            case 25:
                if(args == null || args.length <= 0) break;
                root = (String) args[0];
                if(root != null) {
                    SharedPreferences sp = appContext.getSharedPreferences("platform", 0);
                    sp.edit().putString("backup_path", root).apply();
                }
                break;
            // Backs up gameplugins/<pkg> under the stored backup root. Arguments are package, type
            // and whether to remove copied files; type 0 copies everything, 1 only the code file,
            // 2 everything except the code file. With removal, platform_bapps records which parts
            // live in the backup as bits (1 code, 2 the rest, 3 all) and platform_papps records
            // the backup root.
            case 26:
                if(args == null || args.length <= 2) break;
                pkg = (String) args[0];
                Integer t = (Integer) args[1];
                Boolean clean = (Boolean) args[2];
                int type = t != null ? t : 0;
                boolean cleanFile = clean != null ? clean : false;
                SharedPreferences sp1 = appContext.getSharedPreferences("platform", 0);
                String backupRoot = sp1.getString("backup_path", "");
                // A missing package or an unset backup root ends the action without copying.
                if(pkg == null || pkg.length() <= 0) break;
                if(backupRoot == null || backupRoot.length() <= 0) break;

                // The backup root directory is created when it is missing.
                File tp = new File(backupRoot);
                if (!tp.exists() || !tp.isDirectory()) {
                    tp.mkdirs();
                }
                root = "/data/data/" + appContext.getPackageName();
                String sRoot = root + "/gameplugins/" + pkg;
                File backupSrc = new File(sRoot);
                // backupPath keeps the root exactly as stored, without the separator added next,
                // and that is the value written to platform_papps.
                String backupPath = backupRoot;
                if(!backupRoot.endsWith(File.separator)) {
                    //add '/'
                    backupRoot += File.separator;
                }
                try {
                    if (backupSrc.exists()) {
                        // Below API 14 the code file ends in .odex, otherwise in .dex.
                        String odexExt =
                                Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? ".odex"
                                                                                               : ".dex";
                        SharedPreferences sp2 = appContext.getSharedPreferences("platform_bapps", Context.MODE_PRIVATE);
                        SharedPreferences sp3 = appContext.getSharedPreferences("platform_papps", Context.MODE_PRIVATE);
                        int stat = sp2.getInt(pkg, 0); //0: none, 1: c, 2: core, 3: all
                        switch (type) {
                            case 0: //full
                                // Full copy into <root>/<pkg>/; with removal the whole source tree
                                // is deleted and the state becomes 3 whatever the earlier bits
                                // were.
                                copyPluginTree(backupSrc, backupRoot + pkg + "/", sRoot, null);
                                if (cleanFile) {
                                    deleteRecursive(backupSrc); //把代码文件抠掉
                                    sp2.edit().putInt(pkg, 3).apply(); //标志记address在backup
                                    sp3.edit().putString(pkg, backupPath).apply(); //backup path
                                }
                                break;
                            case 1: { //c include
                                // The code file is <pkg>.dex when present; otherwise the first
                                // .dex file directly in the directory is used, and if neither
                                // exists nothing is copied.
                                File src = new File(sRoot + "/" + pkg + odexExt);
                                File desFile = new File(backupRoot + pkg + "/" + pkg + odexExt);
                                if (src.exists()) {
                                    desFile.getParentFile().mkdirs();
                                    copyFile(src, desFile);
                                } else {
                                    File[] flist1 = backupSrc.listFiles();
                                    if (flist1 != null) {
                                        for (File fc : flist1) {
                                            if (fc.isFile() && fc.getName().endsWith(odexExt)) {
                                                src = fc;
                                                desFile = new File(backupRoot + pkg + "/" + src.getName());
                                                desFile.getParentFile().mkdirs();
                                                copyFile(src, desFile);
                                                break;
                                            }
                                        }
                                    }
                                }
                                // With removal the chosen file is deleted and bit 1 is added to
                                // the earlier state, so 2 becomes 3 and 0 becomes 1.
                                if (cleanFile) {
                                    src.delete(); //把代码文件抠掉
                                    sp2.edit().putInt(pkg, stat | 1).apply(); //标志记address在backup
                                    sp3.edit().putString(pkg, backupPath).apply(); //backup path
                                }
                                break;
                            }
                            case 2: { //core
                                File src = new File(sRoot + "/" + pkg + odexExt);
                                // key is the code file's path without its extension; appending
                                // odexExt rebuilds the full path, which the copy and delete below
                                // skip by substring match. Example: .../gameplugins/p/classes.dex
                                // gives key .../gameplugins/p/classes.
                                String key = sRoot + "/" + pkg; //pkg作为key
                                if(!src.exists()) {
                                    File[] flist1 = backupSrc.listFiles();
                                    if (flist1 != null) {
                                        for (File fc : flist1) {
                                            if (fc.isFile() && fc.getName().endsWith(odexExt)) {
                                                // 获取最后一个.的位置
                                                int nPos = fc.getAbsolutePath().lastIndexOf(".");
                                                if (nPos >= 0) {
                                                    key = fc.getAbsolutePath().substring(0, nPos);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                copyPluginTreeExcept(backupSrc, backupRoot + pkg + "/", sRoot, key + odexExt, null); //剔除c, 剩下的全复制即可
                                if (cleanFile) {
                                    // Directories that still hold the kept file remain, because
                                    // File.delete does not remove a non-empty directory.
                                    deleteExcept(backupSrc, key + odexExt); //剔除c, 剩下的全删除掉
                                    // Bit 2 is added to the earlier state, so 1 becomes 3.
                                    sp2.edit().putInt(pkg, stat | 2).apply();
                                    sp3.edit().putString(pkg, backupPath).apply();
                                }
                                break;
                            }
                        }
                    }
                }catch (Exception e) {}
                break;
            // Restores <backup>/<pkg>/ into gameplugins/<pkg>, using the backup root that code 26
            // recorded for the package. Arguments are package and type, with the same type
            // meanings; restoring clears the matching bits in platform_bapps and removes both
            // records once no bit is left. A lib directory in the backup is not copied back into
            // the data directory.
            case 28:
                if(args == null || args.length <= 1) break;
                pkg = (String) args[0];
                Integer t2 = (Integer) args[1];
                int type2 = t2 != null ? t2 : 0;
                appContext.getSharedPreferences("platform", 0);
                SharedPreferences sp3 = appContext.getSharedPreferences("platform_papps", Context.MODE_PRIVATE);
                // backupRoot and the other locals come from case 26 through the shared switch
                // scope and are reassigned here before use.
                backupRoot = null;
                if(pkg != null && pkg.length() > 0) {
                    backupRoot = sp3.getString(pkg, "");
                }
                if(pkg == null || pkg.length() <= 0) break;
                if(backupRoot == null || backupRoot.length() <= 0) break;

                tp = new File(backupRoot);
                if (!tp.exists() || !tp.isDirectory()) {
                    tp.mkdirs();
                }

                root = "/data/data/" + appContext.getPackageName();
                sRoot = root + "/gameplugins/" + pkg;
                backupSrc = new File(sRoot);
                if(!backupRoot.endsWith(File.separator)) {
                    //add '/'
                    backupRoot += File.separator;
                }
                String backupSrcPath =  backupRoot + pkg + "/";
                File backupSrcFile = new File(backupSrcPath);
                try {
                    if (backupSrcFile.exists()) {
                        String odexExt =
                                Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? ".odex"
                                                                                               : ".dex";
                        SharedPreferences sp2 = appContext.getSharedPreferences("platform_bapps", Context.MODE_PRIVATE);
                        int stat = sp2.getInt(pkg, 0); //0: none, 1: c, 2: core, 3: all
                        switch (type2) {
                            case 0: //full
                                sRoot = sRoot + "/";
                                // Type 0 removes both records whatever bits were set before.
                                copyPluginTree(backupSrcFile, sRoot, backupSrcPath, "lib");
                                sp2.edit().remove(pkg).apply(); //标志记address在backup
                                sp3.edit().remove(pkg).apply(); //backup path
                                break;
                            case 1: { //c include
                                File src = new File(backupSrcPath + pkg + odexExt);
                                File desFile = new File(sRoot + "/" + pkg + odexExt);
                                // Example: state 3 becomes 2 and is stored; state 1 becomes 0 and
                                // both records are removed. The copy below runs even when bit 1
                                // was not set.
                                if ((stat & 1) == 1) {
                                    stat = stat & (~1); //接回c去
                                    if (stat == 0) {
                                        sp2.edit().remove(pkg).apply(); //标志记address在backup
                                        sp3.edit().remove(pkg).apply(); //backup path
                                    } else {
                                        sp2.edit().putInt(pkg, stat).apply();
                                    }
                                }
                                if (src.exists()) {
                                    desFile.getParentFile().mkdirs();
                                    copyFile(src, desFile);
                                    // The restored file gets mode 644 through a chmod command
                                    // started by Runtime.exec as a separate process.
                                    String chmod = "chmod 644 " + sRoot + "/" + pkg + odexExt; //设置文件权限
                                    Runtime.getRuntime().exec(chmod);
                                } else {
                                    File[] flist1 = backupSrcFile.listFiles();
                                    if (flist1 != null) {
                                        for (File fc : flist1) {
                                            if (fc.isFile() && fc.getName().endsWith(odexExt)) {
                                                src = fc;
                                                desFile = new File(sRoot + "/" + src.getName());
                                                desFile.getParentFile().mkdirs();
                                                copyFile(src, desFile);
                                                String chmod = "chmod 644 " + sRoot + "/" + fc.getName(); //设置文件权限
                                                Runtime.getRuntime().exec(chmod);
                                                break;
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            case 2: { //core
                                File src = new File(backupSrcPath + pkg + odexExt);
                                String key = backupSrcPath + pkg; //pkg作为key
                                // Same bit handling as type 1 but for bit 2: state 3 becomes 1,
                                // and state 2 removes both records.
                                if ((stat & 2) == 2) {
                                    int newStat = stat & (~2);
                                    if (newStat == 0) {
                                        sp2.edit().remove(pkg).apply(); //标志记address在backup
                                        sp3.edit().remove(pkg).apply(); //backup path
                                    } else {
                                        sp2.edit().putInt(pkg, newStat).apply();
                                    }
                                }
                                if(!src.exists()) {
                                    File[] flist1 = backupSrcFile.listFiles();
                                    if (flist1 != null) {
                                        for (File fc : flist1) {
                                            if (fc.isFile() && fc.getName().endsWith(odexExt)) {
                                                // 获取最后一个.的位置
                                                int nPos = fc.getAbsolutePath().lastIndexOf(".");
                                                if (nPos >= 0) {
                                                    key = fc.getAbsolutePath().substring(0, nPos);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Everything except the code file is copied back, and the lib
                                // directory is left out because the destination lies in the data
                                // directory.
                                copyPluginTreeExcept(backupSrcFile, sRoot + "/", backupSrcPath, key + odexExt, "lib"); //剔除c, 剩下的全复制即可
                                break;
                            }
                        }
                    }
                }catch (Exception e) {}
                break;
            // Takes no arguments and returns the names of gameplugins subdirectories that hold a
            // code file, either <pkg>.dex or any .dex directly inside; null when gameplugins does
            // not exist, an empty list when it holds none.
            case 27:
                root = "/data/data/" + appContext.getPackageName();
                File gameplugins = new File(root + "/gameplugins");
                if (gameplugins.exists()) {
                    String odexExt = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? ".odex"
                                                                                           : ".dex";
                    File[] flist = gameplugins.listFiles();
                    int length = (null != flist) ? flist.length : 0;
                    ArrayList<String> apps = new ArrayList<>();
                    ret = apps;
                    for(int i = 0; i < length; i++) {
                        if(flist[i].isDirectory()) {
                            pkg = flist[i].getName();
                            //以包名文件名命名的优先被加载，否则遍历其下所有后缀为odexExt的文件
                            String file1 = flist[i].getAbsolutePath() + "/" + pkg + odexExt;
                            if (new File(file1).exists()) {
                                apps.add(pkg);
                            } else {
                                File[] flist1 = flist[i].listFiles();
                                if (flist1 != null) {
                                    for (File fc : flist1) {
                                        if (fc.isFile() && fc.getName().endsWith(odexExt)) {
                                            apps.add(pkg);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
        return ret;
    }

    /**
     * Treats game as an APK path and returns the package name read from it, or null.
     */
    private String resolveGamePackage(String game) {
        return resolvePackageName(appContext, game);
    }

    /**
     * Reads the package name from an APK on disk; null for a null context, an empty or missing
     * path, or an archive the PackageManager cannot parse.
     */
    private String resolvePackageName(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return null;
        }
        File dir = new File(pkg);
        if (!dir.exists()) {
            return null;
        }
        // A directory holding split APKs is read through its base.apk, so "/x/app" becomes
        // "/x/app/base.apk".
        if (dir.isDirectory() && InnerAppUtil.hasSiblingApks(dir)) {
            if (!pkg.endsWith(File.separator)) {
                pkg += File.separator;
            }
            pkg = pkg + "base.apk";
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        ApplicationInfo info = null;
        try {
            pi = pm.getPackageArchiveInfo(pkg, PackageManager.GET_META_DATA);
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (pi != null) {
            info = pi.applicationInfo;
            // The archive path is written into sourceDir and publicSourceDir; only packageName is
            // read afterwards.
            if (Build.VERSION.SDK_INT >= 8 && info != null) {
                info.sourceDir = pkg;
                info.publicSourceDir = pkg;
            }
        }
        String packageName = null;
        if (info != null) {
            packageName = info.packageName;
        }
        return packageName;
    }

    /**
     * Deletes files first and then the emptied directory; results of File.delete are ignored.
     */
    private void deleteRecursive(File filePath) {
        if (filePath.isFile()) {
            filePath.delete();
        } else {
            File[] flist = filePath.listFiles();
            if (flist != null) {
                for(File fc: flist) {
                    deleteRecursive(fc);
                }
            }
            filePath.delete();
        }
    }

    /**
     * Copies src to dest, replacing any earlier contents, through a reused buffer, then forces the
     * channel and syncs the descriptor before closing both streams.
     */
    private void copyFile(File src, File dest) throws IOException {
        FileOutputStream s2 = null;
        FileChannel channel = null;
        FileChannel sendChan = null;
        FileInputStream s = null;
        try {
            s = new FileInputStream(src);
            s2 = new FileOutputStream(dest);
            channel = s.getChannel();
            sendChan = s2.getChannel();
            // 0x10000 bytes is a 64 KiB buffer, reused for every chunk after flip and clear.
            ByteBuffer buffer = ByteBuffer.allocateDirect(0x10000);
            // Read and write errors propagate to the caller, as close and sync errors do, so a
            // partial copy is not taken for a whole one.
            while(channel.read(buffer) > 0) {
                buffer.flip();
                sendChan.write(buffer);
                buffer.clear();
            }
        }
        finally {
            if (channel != null){
                channel.close();
            }
            if (sendChan != null){
                sendChan.force(true);
                sendChan.close();
            }
            if (s != null){
                s.close();
            }
            if (s2 != null) {
                s2.flush();
                FileDescriptor fd = s2.getFD();
                if(fd != null && fd.valid()) {
                    fd.sync();
                }
                s2.close();
            }
        }
    }
    /**
     * Deletes filePath and its children except those whose absolute path contains except; a kept
     * file also keeps its directory, since a non-empty directory is not deleted.
     */
    private void deleteExcept(File filePath, String except) {
        if (filePath.isFile()) {
            if (!filePath.getAbsolutePath().contains(except)) {
                filePath.delete();
            }
        } else {
            File[] flist = filePath.listFiles();
            if (flist != null) {
                for(File fc: flist) {
                    if(!fc.getAbsolutePath().contains(except)) {
                        deleteRecursive(fc);
                    }
                }
            }
            filePath.delete();
        }
    }
    /**
     * Mirrors filePath into destroot by removing the srcroot prefix from each file's absolute
     * path, so srcroot must be a prefix of every path visited. Example: srcroot "/b/p/", destroot
     * "/data/data/h/gameplugins/p/" and file "/b/p/x/a.dex" give
     * "/data/data/h/gameplugins/p/x/a.dex". An IOException ends the copy as a RuntimeException.
     */
    private void copyPluginTree(File filePath, String destroot, String srcroot, String skip) {
        String destpath = null;
        if (filePath.isFile()) {
            try {
                destpath = destroot + filePath.getAbsolutePath().substring(srcroot.length());
                File dest = new File(destpath);
                File parentF = dest.getParentFile();
                parentF.mkdirs();
                dest = new File(destpath);
                if (dest.exists() && dest.isFile()) {
                    dest.delete();
                }
                copyFile(filePath, new File(destpath));
            }catch (IOException e) { throw new RuntimeException(e); }
        } else {
            // When copying into the device data directory, the directory srcroot+skip is left out,
            // such as "/b/p/lib" for skip "lib"; copies to other places include it.
            if (skip != null) {
                String skipPath = srcroot + skip;
                if (destroot.startsWith(Environment.getDataDirectory().getAbsolutePath()) && filePath.getAbsolutePath().equals(skipPath)) {
                    return;
                }
            }
            File[] flist = filePath.listFiles();
            if (flist != null) {
                for(File fc: flist) {
                    copyPluginTree(fc, destroot, srcroot, skip);
                }
            }
        }
    }

    /**
     * At this level, files and direct children whose absolute path contains except are left out;
     * children that pass are copied whole by copyPluginTree under the same skip rule.
     */
    private void copyPluginTreeExcept(File filePath, String destroot, String srcroot, String except,
        String skip) {
        String destpath = null;
        if (filePath.isFile()) {
            try {
                if (!filePath.getAbsolutePath().contains(except)) {
                    destpath = destroot + filePath.getAbsolutePath().substring(srcroot.length());
                    File dest = new File(destpath);
                    File parentF = dest.getParentFile();
                    parentF.mkdirs();
                    dest = new File(destpath);
                    if (dest.exists() && dest.isFile()) {
                        dest.delete();
                    }
                    copyFile(filePath, new File(destpath));
                }
            }catch (IOException e) { throw new RuntimeException(e); }
        } else {
            if (skip != null) {
                String skipPath = srcroot + skip;
                if (destroot.startsWith(Environment.getDataDirectory().getAbsolutePath()) && filePath.getAbsolutePath().equals(skipPath)) {
                    return;
                }
            }
            File[] flist = filePath.listFiles();
            if (flist != null) {
                for(File fc: flist) {
                    if (!fc.getAbsolutePath().contains(except)) {
                        copyPluginTree(fc, destroot, srcroot, skip);
                    }
                }
            }
        }
    }

    /**
     * On a connectivity change with an active network that is available and connected, starts the
     * host's service with checkPeriod set; other actions do nothing.
     */
    public static void handleSdkReceiver(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                Intent service = new Intent(context.getPackageName() + ".action.smtmasrv");
                service.putExtra("checkPeriod", true);
                context.startService(service);
            }
        }
    }

    /**
     * The context argument is not used; the cached singleton is returned.
     */
    private BroadcastHelper getVmManager(Context context) {
        if(vmManager == null) {
            vmManager = BroadcastHelper.getInstance();
        }
        return vmManager;
    }

    /**
     * Always false.
     */
    public boolean isEnabled() {
        return false;
    }

    /**
     * Same loading as syncMaxUserId without raising the value; once loaded, later calls return the
     * cached static field.
     */
    public static int getMaxUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("platform",0);
        if (maxUserId < 0) {
            maxUserId = sp.getInt("user_max", -1);
            if (maxUserId < 0) {
                maxUserId = computeMaxUserId(context);
            }
        }
        return maxUserId;
    }

    /**
     * Recomputes the value from the config scan and stores it, replacing any larger value that was
     * recorded before.
     */
    public static void resetMaxUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("platform",0);
        maxUserId = computeMaxUserId(context);
        sp.edit().putInt("user_max", maxUserId).apply();
    }

    /**
     * Takes the larger of the inner and outer config root scans; each scan also writes maxUserId,
     * and callers then overwrite it with this combined value.
     */
    private static int computeMaxUserId(Context context) {
        return Math.max(scanMaxUserIdFromFiles(context, false), scanMaxUserIdFromFiles(context, true));
    }
    /**
     * Reads user ids from names containing "app_list" in game_res/3rd/config under the config
     * root, taking the single character right after "app_list". Example: "app_list3.json" gives 3,
     * while "app_list3" fails the length check and is skipped; a non-digit is logged and skipped.
     * Returns 0 when the folder is missing or holds no match.
     */
    private static int scanMaxUserIdFromFiles(Context context, boolean isOutside) {
        String configFolder = mus47bx05zayp.getDefault().getConfigRoot(context, isOutside) + "game_res" + File.separator + "3rd" + File.separator + "config";
        File configF = new File(configFolder);
        int max = 0;
        if(configF.exists()) {
            int id = 0;
            File[] list = configF.listFiles();
            if (list != null) {
                for(File file : list) {
                    String filePath = file.getAbsolutePath();
                    if (null != filePath) {
                        int i = filePath.lastIndexOf("app_list");
                        if(i <= 0 || i >= filePath.length() - 9)   {
                            continue;
                        }
                        String userId = filePath.substring(i+8, i+9);
                        try {
                            id = Integer.parseInt(userId);
                            if (id > max) {
                                max = id;
                            }
                        }catch (Exception e) {
                            Log.e("PlatSdk", "getMaxUidByFile: has exception = " + e.getMessage());
                        }
                    }
                }
            }
        }
        maxUserId = max;
        return max;
    }

    /**
     * Only logs the version.
     */
    public void sdkPlatformInit(String version) {
        Log.d("PlatSdk", "sdkPlatformInit, v = " + version + ", LIB_EXISTS = false");
    }

    /**
     * Both connection callbacks are empty, so connectService gets no reaction from this object.
     */
    @Override
    public void onServiceConnected(ComponentName cn, IBinder ibinder) {
    }

    @Override
    public void onServiceDisconnected(ComponentName cn) {
    }

    public native int iAx(String ver);
    public native void nativeInit(String ver);
    public native boolean rA(String ver);
    public native void sh(int ssize);

    /**
     * Serializable so it can travel in the start_bean extra through DummyActivity;
     * useDummyActivity starts true and is cleared before that trip.
     */
    public static class StartBean implements Serializable {
        private int userId;
        private String packageName;
        private String apkPath;
        private boolean useDummyActivity = true;
        private boolean checkSdkUpdate;

        public StartBean setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public StartBean setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public StartBean setApkPath(String apkPath) {
            this.apkPath = apkPath;
            return this;
        }

        public StartBean setUseDummyActivity(boolean useDummyActivity) {
            this.useDummyActivity = useDummyActivity;
            return this;
        }

        public StartBean setCheckSdkUpdate(boolean checkSdkUpdate) {
            this.checkSdkUpdate = checkSdkUpdate;
            return this;
        }
    }

    /**
     * checkSdkUpdate and updateCache default to true and reportResult to false, which applies to
     * any caller that leaves them unset.
     */
    public static class InstallRequest {
        int userId;
        String packageName;
        String apkPath;
        boolean useApkPath;
        boolean checkSdkUpdate = true;
        boolean updateCache = true;
        boolean reportResult;

        public InstallRequest setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public InstallRequest setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public InstallRequest setApkPath(String apkPath) {
            this.apkPath = apkPath;
            return this;
        }

        public InstallRequest setUseApkPath(boolean useApkPath) {
            this.useApkPath = useApkPath;
            return this;
        }

        public InstallRequest setCheckSdkUpdate(boolean checkSdkUpdate) {
            this.checkSdkUpdate = checkSdkUpdate;
            return this;
        }

        public InstallRequest setUpdateCache(boolean updateCache) {
            this.updateCache = updateCache;
            return this;
        }

        public InstallRequest setReportResult(boolean reportResult) {
            this.reportResult = reportResult;
            return this;
        }
    }
}
