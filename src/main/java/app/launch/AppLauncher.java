/*
 * Launches, pre-starts, installs and uninstalls apps inside numbered spaces run by the
 * SettingsStore engine, and reports each step to analytics. startApp either bounces a request
 * through DummyActivity or queues launchApp on a worker thread. launchApp prepares the space,
 * installs through addApp when the install flag is missing, starts the activity and retries once
 * after a reinstall. addAppWithOptions resolves the package, checks ABI support, creates missing
 * spaces, installs with a computed flag word and records the result in preferences. A shared list
 * of recently launched package_uid keys decides which background process may be stopped when
 * memory runs low, and the highest space id is kept both in memory and in the "platform"
 * preferences.
 */
package app.launch;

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

import com.galtenor.kxqp.top.R;
import com.galtenor.kxqp.ui.DummyActivity;
import com.galtenor.app.util.Arm32Checker;
import com.galtenor.app.util.ApkAbiUtil;
import com.galtenor.app.util.ApkPathUtil;
import com.galtenor.app.util.AppLifecycleTracker;
import com.galtenor.app.util.AppPackageUtils;
import com.galtenor.app.util.AppPathResolver;
import com.galtenor.app.util.AppDataCleaner;
import com.galtenor.app.util.AppPostInstaller;
import com.galtenor.app.util.AppWhitelistUtil;
import com.galtenor.app.util.ClonedAppRegistry;
import com.galtenor.app.util.EventReporter;
import com.galtenor.app.util.FirstLaunchStats;
import com.galtenor.app.util.LaunchCounter;
import com.galtenor.app.util.LaunchReporter;
import com.galtenor.app.util.LaunchStatsReporter;
import com.galtenor.app.util.MicroGInstaller;
import com.galtenor.app.util.NotificationPermUtil;
import com.galtenor.app.util.ObbUtil;
import com.galtenor.app.util.PackageSupportCache;
import com.galtenor.app.util.PackageUpdateChecker;
import com.galtenor.app.util.PackageUpdateScheduler;
import com.galtenor.app.util.ProcessCleaner;
import com.galtenor.app.util.ReportUrlBuilder;
import com.galtenor.app.util.SpaceLifecycle;
import com.galtenor.app.util.SpecialInstallHelper;
import com.galtenor.app.util.ThreadUtil;
import com.galtenor.app.util.UpgradeApkChecker;
import com.galtenor.app.util.VMCapFlagUtil;
import com.galtenor.app.util.WhatsAppConfig;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.analytics.BiReport;
import app.common.Callback;
import app.config.RestrictedAppList;
import app.illustration.DialogHelper;
import app.illustration.SettingsStore;
import app.prefs.PrefsUtil;
import app.statistics.AnalyticsClient;

/**
 * The singleton itself is passed as the ServiceConnection whenever the engine is bound. Its
 * callbacks do nothing, so binding state is always read back through engine.isBound().
 */
public class AppLauncher implements ServiceConnection {
    /**
     * Created lazily by getInstance. startFromIntent and launchApp reach the launcher through it.
     */
    private static AppLauncher instance;
    /**
     * A value of -1 means not loaded yet. Otherwise it holds the highest space id seen, read from
     * the "user_max" preference or scanned from config file names.
     */
    public static int maxUserId = -1;
    /**
     * Holds requests that carry an Intent, keyed by the millisecond timestamp placed in the
     * DummyActivity intent. startFromIntent removes each entry as it reads it, so a key is used
     * once.
     */
    private static final Map<Long, LaunchRequest> pendingStarts = new HashMap<>();

    private AppLauncher() { }

    /**
     * Lazily creates the one shared instance on first call; later calls return the same object.
     */
    public static AppLauncher getInstance() {
        if (instance == null) {
            instance = new AppLauncher();
        }

        return instance;
    }

    // 保存最大uid
    private void saveMaxUserId(Context context, int uid) {
        // Loads the current maximum first (memory, then "user_max", then a file scan) so uid is
        // compared against the real value, and writes only when uid raises it. Example: nothing
        // stored, scan finds 2, uid 3 → 3 is written; uid 1 → nothing is written and maxUserId
        // stays 2.
        SharedPreferences sp = context.getSharedPreferences("platform", Context.MODE_PRIVATE);
        if (maxUserId < 0) {
            maxUserId = sp.getInt("user_max", -1);
            if (maxUserId < 0) {
                maxUserId = scanMaxUserId();
            }
        }
        if (uid > maxUserId) {
            sp.edit().putInt("user_max", uid).apply();
            maxUserId = uid;
        }
    }

    /**
     * Unlike saveMaxUserId, this persists the scanned value itself so later calls skip the scan.
     * With no config folder the scan gives 0, and 0 is stored.
     */
    public static int getMaxUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("platform", Context.MODE_PRIVATE);
        if (maxUserId < 0) {
            maxUserId = sp.getInt("user_max", -1);
            if (maxUserId < 0) {
                maxUserId = scanMaxUserId();
                sp.edit().putInt("user_max", maxUserId).apply();
            }
        }
        return maxUserId;
    }

    /**
     * Takes the number after the last "app_list" in each file path under root +
     * game_res/3rd/config and keeps the largest, with 0 as the floor. It also assigns maxUserId
     * directly as a side effect.
     */
    private static int scanMaxUserId() {
        String rootDir = PlatformPaths.getInstance().getRootPath();
        String parentDir = rootDir + "game_res" + File.separator + "3rd" + File.separator + "config";
        File rootFile = new File(parentDir);
        int maxUid = 0;
        if (rootFile.exists()) {
            File[] files = rootFile.listFiles();
            if (files != null) {
                for (File f : files) {
                    String name = f.getAbsolutePath();
                    int index = name.lastIndexOf("app_list");
                    // index + 8 skips the text "app_list", and index < length - 9 requires at
                    // least two characters after it. Example: ".../app_list3.json" → "3.json" →
                    // "3". A name like "app_list.txt" yields an empty digit string and is skipped.
                    if (index > 0 && (index < name.length() - 9)) {
                        // Every non-digit is dropped, so digits scattered through the suffix are
                        // joined: "_2_v1" gives "21".
                        String result = extractDigits(name.substring(index + 8));
                        try {
                            if (!TextUtils.isEmpty(result)) {
                                // parseInt still throws when the joined digits exceed the int
                                // range; that entry is logged and skipped while the scan goes on.
                                int uid = Integer.parseInt(result);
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
        }

        maxUserId = maxUid;
        return maxUid;
    }

    // 只保留数字，异常时返回 "0"
    private static String extractDigits(String src) {
        // Returns "0" only if the regex step throws. Input with no digits yields "", which callers
        // must treat as empty.
        String result = "0";
        try {
            String regEx = "[^0-9]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(src);
            result = m.replaceAll("").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 解析包名
    private String resolvePackageName(Context context, String apkPath) {
        // Returns "" for a null context, an empty path or a path not on disk. Callers then query
        // the engine with that empty name and stop when no info comes back.
        if (context == null || TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) return "";

        // The package name is read from the original path that ApkPathUtil maps apkPath to, not
        // from apkPath itself.
        String appPath = ApkPathUtil.getOriginalPath(apkPath);
        return AppPackageUtils.getApkPackageName(context, appPath);
    }

    private SettingsStore engine;

    /**
     * Caches SettingsStore.getInstance() in the engine field on first use.
     */
    private SettingsStore getEngine() {
        if (engine == null) {
            engine = SettingsStore.getInstance();
        }
        return engine;
    }

    // ============ 后台进程优化 ============

    // 后台进程缓存
    private final ArrayList<String> caches = new ArrayList<>();

    // 后台缓存进程记录, type:0 记录最近启动，1 移除
    private void updateRecentApps(String pkgName, int type, int uid) {
        // caches holds "package_uid" keys in launch order, oldest first. Type 0 removes the first
        // matching key and appends a fresh one, so each launch moves the pair to the end and no
        // duplicate is created here. Type 1 only removes, and any other type does nothing.
        if (type == 0) {
            for (int i = 0; i < caches.size(); i++) {
                String key = caches.get(i);
                String ppkg = key;
                int uidInt;
                // The uid is taken after the last "_" because package names may contain
                // underscores: "com.x_y_2" → package "com.x_y", uid 2. A key with no "_", a
                // trailing "_" or a non-numeric suffix gets uid -1 and keeps its full text as the
                // package.
                int subIndex = key != null ? key.lastIndexOf("_") : -1;
                if (subIndex > 0 && subIndex < key.length() - 1) {
                    try {
                        uidInt = Integer.parseInt(key.substring(subIndex + 1));
                        ppkg = key.substring(0, subIndex);
                    } catch (Exception e) {
                        uidInt = -1;
                    }
                } else {
                    uidInt = -1;
                }
                if (pkgName.equals(ppkg) && uidInt == uid) {
                    caches.remove(i);
                    break;
                }
            }
            String key = pkgName + "_" + uid;
            caches.add(key);
        } else if (type == 1) {
            for (int i = 0; i < caches.size(); i++) {
                String key = caches.get(i);
                String ppkg = key;
                int uidInt;
                int subIndex = key != null ? key.lastIndexOf("_") : -1;
                if (subIndex > 0 && subIndex < key.length() - 1) {
                    try {
                        uidInt = Integer.parseInt(key.substring(subIndex + 1));
                        ppkg = key.substring(0, subIndex);
                    } catch (Exception e) {
                        uidInt = -1;
                    }
                } else {
                    uidInt = -1;
                }
                if (pkgName.equals(ppkg) && uidInt == uid) {
                    caches.remove(i);
                    break;
                }
            }
        }
    }

    // 判断是否存在同级进程运行
    private boolean hasSiblingRunning(String parentPkg, String pkgName, int uid) {
        // Returns true when caches has a key for parentPkg in the same uid and parentPkg is not
        // the package being launched. It also returns true when caches is empty. Example: caches
        // ["com.a_0"], parentPkg "com.a", pkgName "com.b", uid 0 → true; the same call with uid 1
        // → false.
        if (parentPkg == null || pkgName == null) return false;
        int size = caches.size();
        for (int i = 0; i < size; i++) {
            String key = caches.get(i);
            String ppkg = key;
            int uidInt;
            int subIndex = key != null ? key.lastIndexOf("_") : -1;
            if (subIndex > 0 && subIndex < key.length() - 1) {
                try {
                    uidInt = Integer.parseInt(key.substring(subIndex + 1));
                    ppkg = key.substring(0, subIndex);
                } catch (Exception e) {
                    uidInt = -1;
                }
            } else {
                uidInt = -1;
            }
            if (!parentPkg.equals(pkgName) && parentPkg.equals(ppkg) && uid == uidInt) {
                return true;
            }
        }
        if (size == 0) {
            return true;
        }
        return false;
    }

    // 判断是否存在facebook同级运行
    private boolean isFacebookPair(String ppkg, String pkg) {
        // True only when both names start with "com.facebook". killIdleProcesses then leaves that
        // process running while another such package is being launched.
        if (ppkg == null || pkg == null) return false;
        return ppkg.startsWith("com.facebook") && pkg.startsWith("com.facebook");
    }

    // 异步关闭后台进程,防止内存不够
    private void trimMemoryAsync(Context context, String pkgName, int uid) {
        // Returns at once. The memory check and any stop run on a worker thread, alongside the
        // launch that called this.
        ThreadUtil.runOnWorker(() -> killIdleProcesses(context, pkgName, uid));
    }

    // 关闭后台进程
    private void killIdleProcesses(Context context, String pkgName, int uid) {
        try {
            // 判断需要内存
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            // Nothing is stopped while available memory exceeds 15% of total. Example: totalMem 4
            // GB gives a 0.6 GB threshold, so with 0.5 GB available the scan runs.
            float neededMem = memoryInfo.totalMem * 0.15f;
            if (memoryInfo.availMem > neededMem) return;
            // 每个空间最多关闭一个其他后台进程
            final int maxUid = getMaxUserId(context);
            // Walks spaces 0 through getMaxUserId inclusive. That call may scan config files the
            // first time.
            for (int uidTemp = 0; uidTemp < maxUid + 1; uidTemp++) {
                List<ActivityManager.RunningAppProcessInfo> list = getEngine().getRunningProcesses(uidTemp);
                if (list == null) continue;
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    String ppkg;
                    int subIndex;
                    if (info != null) {
                        ppkg = info.processName;
                    } else {
                        ppkg = null;
                    }
                    if (ppkg != null) {
                        // A process name like "com.x:push" is cut to "com.x" so sub-processes
                        // compare against the package names kept in caches.
                        subIndex = ppkg.lastIndexOf(":");
                    } else {
                        subIndex = -1;
                    }
                    if (subIndex > 0) {
                        ppkg = ppkg.substring(0, subIndex);
                    }

                    // 排除需要启动的进程
                    if (ppkg == null || (ppkg.equals(pkgName) && uid == uidTemp)
                            || !hasSiblingRunning(ppkg, pkgName, uidTemp)
                            || isFacebookPair(ppkg, pkgName)) {
                        continue;
                    }
                    " stop ppkg = ".concat(ppkg);
                    // Reached only for a process outside the target package-and-space pair that
                    // hasSiblingRunning accepts and that is not a "com.facebook" pair. After the
                    // stop its key leaves caches, and the break moves on to the next space.
                    getEngine().stopProcess(uidTemp, ppkg);
                    updateRecentApps(ppkg, 1, uidTemp);
                    break;
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    // ============ 统计 ============

    private Map buildStats(int refer, boolean isFirst, int zone, String pkgName, Context context, boolean success, int failedReason, long firstAddTime) {
        // Built lazily when BiReport calls the supplier. refer 2 → "recommend", 4 →
        // "private_zone", any other value → "add_page". failed_reason appears only on failure, and
        // first_add_duration only when firstAddTime is nonzero, as milliseconds since then. The
        // map is an anonymous HashMap subclass filled in its initializer.
        return new HashMap<String, Object>() {
            {
                put("refer", refer == 2 ? "recommend"
                        : (refer == 4 ? "private_zone": "add_page"));
                put("is_first", isFirst ? "yes" : "no");
                put("zone", zone);
                put("package_name", pkgName);
                put("clone_name", AppPackageUtils.getAppLabel(context, pkgName));
                put("cloned_vercode", AppPackageUtils.INSTANCE.getVersionCode(context, pkgName));
                put("cloned_vername", AppPackageUtils.INSTANCE.getVersionName(context, pkgName));
                // Reports "64" when ApkAbiUtil.is64Bit is true for the package, else "32".
                put("cloned_binary", ApkAbiUtil.is64Bit(context, pkgName) ? "64" : "32");
                if (!success) {
                    put("failed_reason", failedReason);
                }
                if (firstAddTime != 0) {
                    put("first_add_duration", System.currentTimeMillis() - firstAddTime);
                }
                put("microg_is_ready", AppWhitelistUtil.INSTANCE.isGmsInstalledFromHost(context, zone) ? "yes" : "no");
            }
        };
    }

    // ============ 安全启动 ============

    private static void startActivitySafely(Context context, Intent intent) {
        // Calls context.startActivity directly. Any exception it throws reaches the caller, here
        // the main-thread runnable posted by startApp.
        context.startActivity(intent);
    }

    // ============ 调试:包信息描述 ============

    private static String describePackage(int uid, String pkgName) {
        String aver;
        // Produces "ver = <versionName>:<versionCode> path = <sourceDir>" from the engine's view
        // of the space, or "packageInfo is null" when either the info or its applicationInfo is
        // missing.
        PackageInfo packageInfo = SettingsStore.getInstance().getPackageInfo(uid, pkgName, 0);
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return "packageInfo is null";
        }
        aver = "ver = " + packageInfo.versionName + ":" + packageInfo.versionCode;
        String path = " path = " + packageInfo.applicationInfo.sourceDir;
        return aver + path;

    }

    // ============ 核心启动 ============

    private void launchApp(Context context, String pkgName, int uid, String packageName,
                                  Intent packageIntent, boolean clearData,
                                  Map stats, LaunchRequest bean) {
        // startApp passes the request's apkPath as pkgName, its pkgName as packageName and
        // forceRestart as clearData. Below, pkgName therefore holds that path value. ppkg starts
        // as pkgName and is replaced only when pkgName is empty.
        String ppkg = pkgName;
        // Before any start, processes are prepared, the app path is resolved, data is cleaned and
        // the space is marked used. checkAllPackages runs twice, first through the scheduler and
        // then through the checker.
        ProcessCleaner.prepare(context, pkgName);
        String appPath = AppPathResolver.resolve(context, uid, pkgName, packageName);
        PackageUpdateScheduler.INSTANCE.checkAllPackages(context, uid);

        AppDataCleaner.clean(context, uid, pkgName);

        SpaceLifecycle.onSpaceUsed(context, uid);

        PackageUpdateChecker.INSTANCE.checkAllPackages(context, uid);

        // addAppWithOptions sets the install_<pkgName>_<uid> preference after a successful
        // install. While it is false, the SDK is installed for the app and the space and
        // ensureInstalled runs a full add.
        boolean installed = PrefsUtil.getBoolean(context, "pkg_list_for_b64", "install_" + pkgName + "_" + uid, false);
        "run: installed = ".concat(String.valueOf(installed)).concat(", ").concat(String.valueOf(pkgName)).concat(", ").concat(String.valueOf(uid));
        if (!installed) {
            SdkInstaller.getInstance().installForApp(context, uid, pkgName, false);
            SdkInstaller.getInstance().installForSpace(context, uid);
            ensureInstalled(context, uid, pkgName, appPath);
        }

        // Capability flags are reset on every launch, before OBB setup, post-install processing
        // and the install path update that use appPath.
        VMCapFlagUtil.getInstance(context).resetB64Flag(uid, pkgName);
        VMCapFlagUtil.getInstance(context).resetCapFlag(uid, pkgName);
        // 设置OBB文件
        ObbUtil.INSTANCE.setupObb(context, uid, pkgName);
        AppPostInstaller.process(context, uid, pkgName, appPath);
        // 特殊游戏安装处理
        SpecialInstallHelper.instance.handleInstall(context, uid, pkgName, appPath);

        ApkPathUtil.INSTANCE.updateInstallPath(context, pkgName, appPath);
        WhatsAppConfig whatsApp = WhatsAppConfig.INSTANCE;
        whatsApp.onPackageInstalled(uid, pkgName);
        try {
            SettingsStore engine = getEngine();
            engine.ensureService();
            if (!engine.isBound()) {
                engine.bindService(getInstance());
            }

            "run: pkgName = ".concat(String.valueOf(pkgName));
            // An empty pkgName means the package is read from the APK at appPath. If the engine
            // has no info for it in this space, the launch ends here silently, with no analytics
            // and no second block.
            if (pkgName.length() == 0) {
                ppkg = resolvePackageName(context, appPath);
                PackageInfo info = engine.getPackageInfo(uid, ppkg, 128);
                "run: info = ".concat(String.valueOf(info));
                if (info == null) {
                    "startAppNew pkg not installed ".concat(String.valueOf(ppkg));
                    return;
                }
            }

            // The resolved app path is stored as "currentGamePath" in the "gameInfo" preferences
            // before the activity starts.
            context.getSharedPreferences("gameInfo", Context.MODE_PRIVATE).edit().putString("currentGamePath", appPath).apply();

            // 异步关闭后台进程,防止内存不够
            trimMemoryAsync(context, ppkg, uid);
            // Moves ppkg/uid to the end of caches so later trims in this space treat this package
            // as recently launched.
            updateRecentApps(ppkg, 0, uid);

            Intent intent;
            // A caller-supplied intent is used as is. Otherwise a launcher intent limited to ppkg
            // with FLAG_ACTIVITY_NEW_TASK is built.
            if (packageIntent != null) {
                intent = packageIntent;
            } else {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setPackage(ppkg);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // sRes ≥ 0 counts as success for all reporting below. -100003 shows the not-supported
            // dialog and is then also reported as not repaired. -100 triggers one reinstall
            // through ensureInstalled and one retry with the same intent, and the retry's code is
            // what later steps see. Any other nonzero code is reported as not repaired.
            int sRes = engine.startActivity(uid, intent);
            Callback cb = () -> describePackage(uid, pkgName);
            "run: sRes = ".concat(String.valueOf(sRes));
            String url = ReportUrlBuilder.buildLaunch(context, uid, pkgName, clearData);
            // The first-launch event uses code 39000 on success and 109000 on failure. The same
            // url is reused for the follow-up events.
            AnalyticsClient.getInstance().newEvent().setName("首次启动应用上报").setCode(sRes >= 0 ? 39000 : 109000)
                    .setParams(url).send(context);
            if (sRes == -100003) {
                DialogHelper.show(context, R.string.dialog_not_support_content);
            }
            if (sRes == -100) {
                ensureInstalled(context, uid, pkgName, appPath);
                sRes = engine.startActivity(uid, intent);
                "second run = ".concat(String.valueOf(sRes));
                AnalyticsClient.getInstance().newEvent().setName("修复启动应用上报").setCode(sRes >= 0 ? 110000 : 7000)
                        .setParams(url).send(context);
            } else if (sRes != 0) {
                AnalyticsClient.getInstance().newEvent().setName("首次启动失败后未修复的应用").setCode(114000)
                        .setParams(url).send(context);
            }
            EventReporter.report(context, sRes >= 0 ? "open_app_success" : "open_app_fail", stats);
            // On success the launch counter is saved, the package is queued for notification
            // permission, success is reported and whatsApp.onPackageReplaced runs. On failure only
            // the failure report with sRes is sent.
            if (sRes >= 0) {
                LaunchCounter.save(context, LaunchCounter.current());
                NotificationPermUtil.addPendingPackage(context, pkgName);
                LaunchReporter.INSTANCE.reportClonedAppLaunchSuccess(
                        context, uid, pkgName, LaunchRequest.getSource(bean));
                whatsApp.onPackageReplaced(uid, pkgName);
            } else {
                LaunchReporter.INSTANCE.reportClonedAppLaunchFailed(
                        context, uid, pkgName, LaunchRequest.getSource(bean), sRes);
            }
            LaunchStatsReporter.onLaunchResult(context, uid, pkgName, sRes);
            // Applies only to spaces above 0. The first such launch finds "one_time_free_start"
            // still true (its default) and sets it to false; later launches leave it alone.
            if (uid > 0 && PrefsUtil.getBoolean(context, "pay_config", "one_time_free_start", true)) {
                PrefsUtil.putBoolean(context, "pay_config", "one_time_free_start", false);
            }
        } catch (Exception e) {
            // Any exception in the start block ends the method here, so the "platform_apps" reset,
            // the scheduleMicroG call and the lifecycle update below run only after a start that
            // did not throw.
            e.printStackTrace();
            return;
        }
        // The key is ppkg plus "/versionName" from the host's PackageManager, or null when that
        // lookup throws, for example when the host has no such package. A stored 1 under that key
        // in "platform_apps" is reset to 0.
        String key = null;
        try {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(ppkg, PackageManager.GET_META_DATA);
                key = ppkg + (pi != null ? "/" + pi.versionName : "");
            } catch (Exception e) { }
            SharedPreferences sp = context.getSharedPreferences("platform_apps", Context.MODE_PRIVATE);
            if (key != null && sp.getInt(key, -1) == 1) {
                sp.edit().putInt(key, 0).apply();
            }

            // Launch passes 3 to scheduleMicroG, while a successful add passes 2.
            MicroGInstaller.INSTANCE.scheduleMicroG(context, uid, pkgName, 3);
            AppLifecycleTracker.INSTANCE.onPackageResumed(ppkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reinstalls through addApp. If the registry already lists the app in this space, the SDK step
     * and add reporting are skipped (checkSdkUpdate and recordAdd false). Otherwise the package
     * becomes the last-clicked one so addAppWithOptions can match it, mark it added and report the
     * add. updateCaps is true in both cases.
     */
    private void ensureInstalled(Context context, int uid, String pkgName, String apkPath) {
        boolean selfApk = ApkPathUtil.isSelfApk(context, apkPath);
        if (ClonedAppRegistry.getInstance(context).isAdded(uid, pkgName)) {
            addApp(context, uid, pkgName, apkPath, selfApk, false, true, false);
        } else {
            ClonedAppRegistry.setLastClickPackage(pkgName);
            addApp(context, uid, pkgName, apkPath, selfApk, true, true, true);
        }
    }

    // ============ 卸载 ============

    private void uninstallAppInternal(Context context, int uid, String pkgName, int flag) {
        // The analytics event and the uninstall_<pkg>_<uid> flag are written before the engine
        // call, so both are set even when uninstallPackage throws. That exception is only printed.
        String url = ReportUrlBuilder.build(context, uid, pkgName);
        AnalyticsClient.getInstance().newEvent().setName("删除应用").setCode(36000).setParams(url).send(context);
        PrefsUtil.putBoolean(context, "pkg_list_for_b64", "uninstall_" + pkgName + "_" + uid, true);
        try {
            SettingsStore engine = getEngine();
            engine.uninstallPackage(uid, pkgName, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ============ 公共 API ============

    public boolean preStartAppDefault(Context context, String apkPath, String packageName) {
        // Pre-starts in space 0.
        return preStartApp(context, apkPath, packageName, 0);
    }

    public boolean preStartApp(Context context, String pkgNamePath, String pkgName, int uid) {
        "preStartApp: ".concat(String.valueOf(pkgName)).concat(", ").concat(String.valueOf(uid));
        // Apps in PLAY_STORE_REQUIRED need "com.android.vending" present in the same space.
        // Without it nothing is pre-started and false is returned.
        if (RestrictedAppList.PLAY_STORE_REQUIRED.contains(pkgName)) {
            PackageInfo vInfo = SettingsStore.getInstance().getPackageInfo(uid, "com.android.vending", 128);
            "preStartApp: packageInfo = ".concat(String.valueOf(vInfo));
            if (vInfo == null) return false;
        }
        boolean startRes = false;
        // A null, empty or missing path, or a null context, returns false with no work done.
        if (pkgNamePath != null && pkgNamePath.length() != 0 && new File(pkgNamePath).exists()) {
            if (context != null) {
                try {
                    String pkg = pkgName;
                    SettingsStore engine = getEngine();
                    if (!engine.isBound()) {
                        engine.bindService(getInstance());
                    }

                    // Unlike launchApp, the lookup for an empty name uses findPackageInfo, which
                    // takes no space id.
                    if (pkg == null || pkg.length() == 0) {
                        pkg = resolvePackageName(context, pkgNamePath);
                        PackageInfo info = engine.findPackageInfo(pkg, 128);
                        if (info == null) {
                            "startAppNew pkg not installed ".concat(String.valueOf(pkg));
                            return false;
                        }
                    }

                    trimMemoryAsync(context, pkg, uid);

                    updateRecentApps(pkg, 0, uid);

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setPackage(pkg);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Reaching startRes = true only requires that preStart returns. Any exception
                    // above leaves the result false.
                    engine.preStart(uid, pkg, 0, intent);

                    startRes = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return startRes;
    }

    // ============ LaunchRequest ============

    public static class LaunchRequest implements Serializable {
        /**
         * Despite its name, this int holds the space id set by setAddSpace and read by
         * getAddSpace. The DummyActivity choice lives in useDummy2.
         */
        private int useDummy;
        private String pkgName;
        private String apkPath;
        /**
         * Default source is "unknown". launchApp passes it to the success and failure launch
         * reports.
         */
        private String source = "unknown";
        private Intent intent;
        /**
         * Defaults to true, so a fresh request on Android 10 or later first goes through
         * DummyActivity.
         */
        private boolean useDummy2 = true;
        private boolean forceRestart;

        public LaunchRequest setForceRestart(boolean forceRestart) {
            this.forceRestart = forceRestart;
            return this;
        }

        public LaunchRequest setUseDummy(boolean v) {
            this.useDummy2 = v;
            return this;
        }

        public LaunchRequest setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public LaunchRequest setApkPath(String apkPath) {
            this.apkPath = apkPath;
            return this;
        }

        public LaunchRequest setSource(String source) {
            this.source = source;
            return this;
        }

        public LaunchRequest setAddSpace(int addSpace) {
            this.useDummy = addSpace;
            return this;
        }

        /**
         * Package-private static accessors that AppLauncher uses to read a request's fields.
         */
        static boolean getForceRestart(final LaunchRequest bean) {
            return bean.forceRestart;
        }

        static boolean isUseDummy(final LaunchRequest bean) {
            return bean.useDummy2;
        }

        static String getPkgName(final LaunchRequest bean) {
            return bean.pkgName;
        }

        static String getApkPath(final LaunchRequest bean) {
            return bean.apkPath;
        }

        static String getSource(final LaunchRequest bean) {
            return bean.source;
        }

        static Intent getIntent(final LaunchRequest bean) {
            return bean.intent;
        }

        static int getAddSpace(final LaunchRequest bean) {
            return bean.useDummy;
        }
    }

    // ============ Main entry point ============

    public boolean startFromIntent(Context context, Intent intent) {
        boolean result = false;
        if (intent != null) {
            // A nonzero time_stamp means the request was parked in pendingStarts. It is removed on
            // read, so a repeated delivery of the same intent finds nothing and returns false.
            // Without a timestamp the request comes serialized under "start_bean". A null intent
            // or any other extra type gives false.
            long timeStamp = intent.getLongExtra("time_stamp", 0L);
            if (timeStamp == 0) {
                Serializable bean = intent.getSerializableExtra("start_bean");
                if (bean instanceof LaunchRequest) {
                    result = this.getInstance().startApp(context, (LaunchRequest) bean);
                }
            } else {
                LaunchRequest bean = pendingStarts.remove(timeStamp);
                if (bean != null) {
                    result = this.getInstance().startApp(context, bean);
                }
            }
        }
        return result;
    }

    public boolean startApp(Context context, LaunchRequest bean) {
        int addSpace = LaunchRequest.getAddSpace(bean);
        String apkPath = LaunchRequest.getApkPath(bean);
        String pkgName = LaunchRequest.getPkgName(bean);
        boolean useDummy = LaunchRequest.isUseDummy(bean);
        boolean forceRestart = LaunchRequest.getForceRestart(bean);
        Intent intent = LaunchRequest.getIntent(bean);
        boolean startRes = false;

        if (context == null) return false;

        // 不支持的APP
        if (PackageSupportCache.Companion.isUnsupported(context, apkPath)) {
            // This check uses the request's apkPath, while addAppWithOptions checks the resolved
            // package name.
            DialogHelper.show(context, R.string.dialog_not_support_content);
            return false;
        }

        // 通过 DummyActivity 中转启动
        if (useDummy && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // The flag is cleared before the request travels, so when it comes back to startApp
            // the direct branch runs instead of another bounce. The bounce happens only above
            // Android 9 (API 28).
            bean.setUseDummy(false);
            Intent dummy = new Intent(context, DummyActivity.class);
            // A request without an Intent is serialized into the extra. One with an Intent stays
            // in pendingStarts under the current time in milliseconds, and only that key travels,
            // because Intent is Parcelable rather than Serializable.
            if (intent == null) {
                dummy.putExtra("start_bean", bean);
            } else {
                long timeStamp = System.currentTimeMillis();
                pendingStarts.put(timeStamp, bean);
                dummy.putExtra("time_stamp", timeStamp);
            }
            // The DummyActivity start is posted to the main thread, and startRes stays false on
            // this branch.
            ThreadUtil.runOnMain(() -> startActivitySafely(context, dummy));
        } else {
            // 埋点
            Map stats = new HashMap<String, Object>();
            // In the open_app event, "package_name" carries apkPath, and add_space carries the
            // space id.
            stats.put("package_name", apkPath);
            stats.put("add_space", addSpace);
            EventReporter.report(context, "open_app", stats);
            LaunchStatsReporter.onLaunchStart(context, addSpace, apkPath);

            "startApp ".concat(String.valueOf(pkgName)).concat(", c = ").concat(String.valueOf(addSpace));
            try {
                // launchApp runs on a worker. true means the launch was queued, and failures after
                // this point show up only in the reports launchApp sends.
                ThreadUtil.runOnWorker(() -> launchApp(context, apkPath, addSpace, pkgName, intent, forceRestart, stats, bean));

                startRes = true;  // 立即返回
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return startRes;
    }

    // ============ addApp / install ============

    public static class InstallOptions {
        /**
         * Defaults: checkSdkUpdate and updateCaps are true, every other flag is false and addSpace
         * is 0.
         */
        int addSpace;
        String pkgName;
        String apkPath;
        boolean selfApk;
        /**
         * Besides the SDK install, this also gates the not-supported dialogs, add reporting, the
         * update check and scheduleMicroG after success.
         */
        boolean checkSdkUpdate = true;
        boolean updateCaps = true;
        boolean recordAdd;
        boolean extraFlag;
        boolean exclusiveFlag;
        boolean skipSupportCheck;

        public InstallOptions setAddSpace(int v) { addSpace = v; return this; }
        public InstallOptions setPkgName(String v) { pkgName = v; return this; }
        public InstallOptions setApkPath(String v) { apkPath = v; return this; }
        public InstallOptions setSelfApk(boolean v) { selfApk = v; return this; }
        public InstallOptions setCheckSdkUpdate(boolean v) { checkSdkUpdate = v; return this; }
        public InstallOptions setUpdateCaps(boolean v) { updateCaps = v; return this; }
        public InstallOptions setRecordAdd(boolean v) { recordAdd = v; return this; }
        public InstallOptions setExtraFlag(boolean v) { extraFlag = v; return this; }
        public InstallOptions setExclusiveFlag(boolean v) { exclusiveFlag = v; return this; }
        public InstallOptions setSkipSupportCheck(boolean v) { skipSupportCheck = v; return this; }
    }

    public boolean addApp(Context context, int addSpace, String pkgName, String apkPath,
                          boolean selfApk, boolean checkSdkUpdate, boolean updateCaps, boolean recordAdd) {
        // extraFlag, exclusiveFlag and skipSupportCheck keep their false defaults on this path.
        return addAppWithOptions(context, new InstallOptions()
                .setAddSpace(addSpace)
                .setPkgName(pkgName)
                .setApkPath(apkPath)
                .setSelfApk(selfApk)
                .setCheckSdkUpdate(checkSdkUpdate)
                .setUpdateCaps(updateCaps)
                .setRecordAdd(recordAdd));
    }

    public boolean addAppWithOptions(Context context, InstallOptions opts) {
        int addSpace = opts.addSpace;
        String pkgName = opts.pkgName;
        String apkPath = opts.apkPath;
        boolean selfApk = opts.selfApk;
        boolean checkSdkUpdate = opts.checkSdkUpdate;
        boolean updateCaps = opts.updateCaps;
        boolean recordAdd = opts.recordAdd;
        boolean extraFlag = opts.extraFlag;
        boolean exclusiveFlag = opts.exclusiveFlag;
        boolean skipSupportCheck = opts.skipSupportCheck;
        "makeAppCacheNew: ".concat(String.valueOf(apkPath)).concat(", ").concat(String.valueOf(selfApk)).concat(", ").concat(String.valueOf(addSpace)).concat(", ").concat(String.valueOf(checkSdkUpdate));
        // A null context, an empty path or a file not on disk returns false before any lookup.
        if (context == null || TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
            return false;
        } else {
            boolean addRes = false;
            // An empty pkgName is filled from the path when ApkPathUtil finds one embedded in it,
            // else by reading the APK. It may still end up empty.
            if (TextUtils.isEmpty(pkgName)) {
                if (ApkPathUtil.hasPackageName(apkPath)) {
                    pkgName = ApkPathUtil.parsePackageName(apkPath);
                } else {
                    pkgName = resolvePackageName(context, apkPath);
                }
            }

            "makeAppCacheNew: gameLib2 = ".concat(String.valueOf(pkgName));

            // check not support
            if (!skipSupportCheck) {
                // The dialog appears only when checkSdkUpdate is true. Callers passing false, such
                // as ensureInstalled for an already registered app, just get false.
                if (PackageSupportCache.Companion.isUnsupported(context, pkgName)) {
                    if (checkSdkUpdate) {
                        DialogHelper.show(context, R.string.dialog_not_support_content);
                    }
                    return false;
                }
            }

            String orgPath = ApkPathUtil.getOriginalPath(apkPath);
            // 判断是否只支持arm64
            boolean isOnlyArm64 = ApkAbiUtil.isOnlyArm64(context, pkgName, orgPath);
            // 判断是否支持arm64位
            boolean supportArm64 = ApkAbiUtil.supportsArm64(context, pkgName, orgPath);
            boolean isArm32 = !supportArm64;
            // 如果只支持arm32，判断是否安装B32
            if (!supportArm64) {
                // An APK without arm64 support needs the B32 component. Without it the space id is
                // still recorded as a possible new maximum and the add fails.
                boolean installb32 = Arm32Checker.isB32Installed(context);
                "makeAppCacheNew: installB32 = ".concat(String.valueOf(installb32));
                if (!installb32) {
                    // 更新maxuserId
                    saveMaxUserId(context, addSpace);
                    return false;
                }
            }

            "makeAppCacheNew: isArm32 = ".concat(String.valueOf(isArm32)).concat(", isOnlyArm64 = ").concat(String.valueOf(isOnlyArm64)).concat(", gameLib = ").concat(String.valueOf(pkgName)).concat(", checkSdkUpdate = ").concat(String.valueOf(checkSdkUpdate));
            if (checkSdkUpdate) {
                // 判断是否已经安装，已经安装就不处理
                boolean installed = PrefsUtil.getBoolean(context, "pkg_list_for_b64", "install_" + pkgName + "_" + addSpace, false);
                "run: installed = ".concat(String.valueOf(installed)).concat(", ").concat(String.valueOf(pkgName)).concat(", ").concat(String.valueOf(addSpace));
                if (!installed) {
                    SdkInstaller.getInstance().installForApp(context, addSpace, pkgName, false);
                    SdkInstaller.getInstance().installForSpace(context, addSpace);
                }
            }

            "makeAppCacheNew: isArm32 = ".concat(String.valueOf(isArm32)).concat(", isOnlyArm64 = ").concat(String.valueOf(isOnlyArm64));
            SettingsStore engine = getEngine();

            try {
                // 避免潜在的崩溃，处理下
                engine.ensureService();
            } catch (Exception e) {
                Log.e ("PlatSdk", "makeAppCacheNew: " + e.getMessage());
            }
            boolean ret = engine.isBound();
            // 初始化虚拟环境
            "makeAppCacheNew: ret = ".concat(String.valueOf(ret));
            if (!ret) {
                engine.bindService(this);
            }

            // The flag starts from one of two base values chosen by arm64 support. Bits are only
            // OR'ed in below, never cleared.
            int flag = !supportArm64 ? 327682 : 65538;
            int re = -1111;
            try {
                String apk;
                // For the host's own APK the path itself is installed. The three extra bits apply
                // only when that path contains the host package name: the upgrade-APK bit, then
                // exclusiveFlag and extraFlag.
                if (selfApk) {
                    apk = apkPath;
                    if (apkPath.contains(context.getPackageName())) {
                        if (UpgradeApkChecker.INSTANCE.isUpgradeApk(context, apkPath)) {
                            flag |= 524288;
                        }
                        if (exclusiveFlag) {
                            flag |= 1048576;
                        }
                        if (extraFlag) {
                            flag |= 2097152;
                        }
                    }
                } else {
                    if (pkgName != null && pkgName.length() > 0) {
                        // For other APKs with a known package name, the name is installed instead
                        // of the path and the sign bit is set. For an arm64 app, 65538 |
                        // -2147483648 = -2147418110. With no package name the path is installed
                        // without that bit.
                        flag |= -2147483648;
                        apk = pkgName;
                    } else {
                        apk = apkPath;
                    }
                }

                // 特殊安装标记
                flag |= SpecialInstallHelper.instance.getInstallFlag(pkgName);

                "makeAppCacheNew: gameLib = ".concat(String.valueOf(pkgName)).concat(" flag = ").concat(String.valueOf(flag));

                // 空间不存在时持续创建，直到得到目标空间
                if (addSpace > 0) {
                    // A missing positive space is created by calling createUser until it returns
                    // the wanted id, or stops returning rising ids below it. For example, with
                    // spaces 0 and 1 present and addSpace 3,
                    // space 2 is created first and then 3. Only the target space gets
                    // onSpaceCreated. Space 0 is never created here.
                    List<Integer> map = SettingsStore.getInstance().getUserIds();
                    boolean exist = false;
                    for (Integer integer : map) {
                        if (addSpace == integer) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        int maxSpace = engine.createUser();
                        while (maxSpace < addSpace) {
                            int nextSpace = engine.createUser();
                            if (nextSpace <= maxSpace) {
                                break;
                            }
                            maxSpace = nextSpace;
                        }
                        if (maxSpace == addSpace) {
                            SpaceLifecycle.onSpaceCreated(context, addSpace);
                        }
                    }
                }

                // re stays -1111 if anything before this call throws. That counts as a failed add
                // and is the return code passed to buildStats.
                re = engine.installPackage(addSpace, apk, flag);
                "installApp re = ".concat(String.valueOf(re)).concat(", apk = ").concat(String.valueOf(apk)).concat(", apkPath = ").concat(String.valueOf(apkPath)).concat(", c = ").concat(String.valueOf(addSpace)).concat(", ").concat(Integer.toHexString(flag));
                // 更新maxuserId
                saveMaxUserId(context, addSpace);
                // Only a strictly positive result counts as success here, whereas launchApp treats
                // 0 as a successful start.
                addRes = re > 0;

                // 不支持的APP
                if (re == -100003 && checkSdkUpdate) {
                    DialogHelper.show(context, R.string.dialog_not_support_content);
                }

                // Runs whatever re was, including on a failed install.
                SpecialInstallHelper.instance.markSpecialInstalled(context, addSpace, pkgName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 添加应用
            if (recordAdd && checkSdkUpdate) {
                // Reporting runs only when both recordAdd and checkSdkUpdate are true. The
                // last-clicked package, set by ensureInstalled before its call, is cleared and
                // marked added only when it equals pkgName.
                String lastClickPackage = ClonedAppRegistry.getLastClickPackage();
                int addType = ClonedAppRegistry.getLastAddType();
                if (TextUtils.equals(lastClickPackage, pkgName)) {
                    ClonedAppRegistry.setLastClickPackage("");
                    ClonedAppRegistry.getInstance(context).markAdded(addSpace, lastClickPackage);
                }
                Map<String, Object> stats = new HashMap<>();
                stats.put("package_name", pkgName);
                stats.put("add_space", addSpace);
                // add_type is looked up with lastClickPackage as read before it was cleared.
                stats.put("add_type", ClonedAppRegistry.getInstance(context).getAddType(addSpace, lastClickPackage));
                if (addRes) {
                    AnalyticsClient.getInstance().newEvent().setName("添加应用成功").setCode(4000)
                            .setParams(ReportUrlBuilder.build(context, addSpace, pkgName)).send(context);
                    EventReporter.report(context, "add_app_success", stats);
                } else {
                    AnalyticsClient.getInstance().newEvent().setName("添加应用失败").setCode(5000)
                            .setParams(ReportUrlBuilder.build(context, addSpace, pkgName)).send(context);
                    EventReporter.report(context, "add_app_fail", stats);
                }
                boolean isFirstAdd = FirstLaunchStats.isFirstAdd(context);
                // firstAddTime is 0 unless this is the first add, and 0 makes buildStats omit
                // first_add_duration.
                long firstAddTime = isFirstAdd ? PrefsUtil.getLong(context, "statistic_flag", "first_add_start_time", 0L) : 0;
                // Effectively-final copies for the supplier lambda. addType becomes the refer
                // value, and re becomes failed_reason on failure.
                int finalAddType = addType;
                String statisticId = addRes ? "da_add_cloned_app_success"
                        : "da_add_cloned_app_failed";
                String finalPackageName = pkgName;
                int finalReturnCode = re;
                boolean finalAddRes = addRes;
                BiReport.trackWithParams(statisticId,
                        () -> buildStats(finalAddType, isFirstAdd, addSpace, finalPackageName, context, finalAddRes, finalReturnCode, firstAddTime));
                LaunchStatsReporter.onAppAdded(context, addSpace, pkgName);
            }

            // On success the install_ flag is written, so later launches and adds with
            // checkSdkUpdate skip the SDK install. OBB setup, data cleaning and
            // setPackageFlag(24L, false) run on every success, regardless of updateCaps or
            // checkSdkUpdate.
            if (addRes) {
                // 记录已安装
                PrefsUtil.putBoolean(context, "pkg_list_for_b64", "install_" + pkgName + "_" + addSpace, true);
                if (updateCaps) {
                    VMCapFlagUtil.getInstance(context).initFlags(addSpace, pkgName);
                }
                if (checkSdkUpdate) {
                    PackageUpdateChecker.INSTANCE.checkAllPackages(context, addSpace);
                    MicroGInstaller.INSTANCE.scheduleMicroG(context, addSpace, pkgName, 2);
                }
                // 设置OBB文件
                ObbUtil.INSTANCE.setupObb(context, addSpace, pkgName);
                AppDataCleaner.clean(context, addSpace, pkgName);
                engine.setPackageFlag(addSpace, pkgName, 24L, false);
            }

            return addRes;
        }
    }

    /**
     * Matches the full process name exactly, so "com.x" does not match a running "com.x:push". A
     * null name, a null list or any exception gives false.
     */
    public boolean isProcessRunning(String processName, int uid) {
        boolean running = false;
        if (processName != null) {
            try {
                SettingsStore engine = SettingsStore.getInstance();
                List<ActivityManager.RunningAppProcessInfo> lists = engine.getRunningProcesses(uid);
                if (lists != null) {
                    for (ActivityManager.RunningAppProcessInfo info : lists) {
                        if (info != null && processName.equals(info.processName)) {
                            running = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return running;
    }

    /**
     * Both callbacks are empty; callers check engine.isBound() instead of waiting for a
     * connection.
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {}

    @Override
    public void onServiceDisconnected(ComponentName componentName) {}

    public void uninstallApp(Context context, String pkg, int flag, int uid) {
        "uninstallApp: ".concat(String.valueOf(pkg)).concat(", ").concat(String.valueOf(uid));
        // A null pkg is ignored. Otherwise the uninstall runs on a worker and this method returns
        // before it finishes.
        if (pkg == null) return;
        ThreadUtil.runOnWorker(() -> uninstallAppInternal(context, uid, pkg, flag));
    }

}
