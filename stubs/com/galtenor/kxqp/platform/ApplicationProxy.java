/*
 * Stand-in for the clone engine (a host program that is not rebuilt here): the class that
 * app.manager.PlatformBridge finds by reflection in the engine jar (lbvmrt.jar), with
 * getInstance() and call(int, Object[]) taking the numbered codes that PlatformBridge sends.
 * It keeps its own record of added clones (per user id, kept in a preferences file) and of the
 * processes it "runs", so that add, launch, list, stop and delete act on that state. It runs no
 * other app: a launch records a process and, on a later turn of the main loop, tells the app's
 * uiwrapper provider that the clone's window is up (method.splash.stop), as the engine does.
 */
package com.galtenor.kxqp.platform;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.galtenor.kxqp.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class ApplicationProxy extends Application {
    /** Engine interface version reported by code 0: the bridge takes its newest paths from 3. */
    private static final int VERSION = 3;
    private static final int NOT_INSTALLED = -100;

    private static ApplicationProxy instance;

    private Context base;
    private boolean serviceReady;
    private int nextPid = 20000;
    private final List<Proc> processes = new ArrayList<>();
    private final Map<String, Long> longFlags = new HashMap<>();
    /** Engine options, by the code that reads them: each is set by its own code (see call). */
    private final Map<Integer, Integer> options = new HashMap<>();

    private static final class Proc {
        final int pid;
        final int userId;
        final String pkg;

        Proc(int pid, int userId, String pkg) {
            this.pid = pid;
            this.userId = userId;
            this.pkg = pkg;
        }
    }

    public static synchronized ApplicationProxy getInstance() {
        if (instance == null) {
            instance = new ApplicationProxy();
        }
        return instance;
    }

    /**
     * The host hands its context over once per process. A new context (a new host process, as in
     * a test) starts from an empty process list; added clones stay in the host's preferences.
     */
    @Override
    protected void attachBaseContext(Context base) {
        if (this.base != base) {
            this.base = base;
            processes.clear();
            serviceReady = false;
        }
        if (getBaseContext() == null) {
            super.attachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
    }

    private SharedPreferences store() {
        return base.getSharedPreferences("engine_clones", Context.MODE_PRIVATE);
    }

    /** Answers one numbered request of PlatformBridge. */
    public synchronized Object call(int code, Object[] args) {
        switch (code) {
            case 0:
                return VERSION;
            case 1:
                return serviceReady;
            case 2:
                serviceReady = true;
                if (args != null && args.length > 0 && args[0] instanceof ServiceConnection) {
                    ((ServiceConnection) args[0]).onServiceConnected(
                            new ComponentName(base.getPackageName(), "engine"), null);
                }
                return null;
            case 8:
            case 22:
                return null;
            case 20:
                return new ArrayList<>(users());
            case 21:
                return createUser();
            case 23:
                return packageInfo((Integer) args[0], (String) args[1]);
            case 24:
                return install((Integer) args[0], (String) args[1], (Integer) args[2]);
            case 25:
                return uninstall((Integer) args[0], (String) args[1]);
            case 26:
                return packageInfos((Integer) args[0]);
            case 28:
                return launch((Integer) args[0], (Intent) args[1]);
            case 31:
                return queryActivities((Integer) args[0], (Intent) args[1]);
            case 40:
                return runningProcesses((Integer) args[0]);
            case 41:
                return processMaps((Integer) args[0]);
            case 44:
                stop((Integer) args[0], (String) args[1]);
                return null;
            case 45: {
                PackageInfo info = packageInfo((Integer) args[0], (String) args[1]);
                return info == null ? null : info.applicationInfo;
            }
            case 53:
            case 89:
            case 147: {
                // The boolean tells whether the feature behind the bits is on: off sets the
                // bits, on clears them (a closed notification is bit 0x2000000 set). The answer
                // tells whether any bit changed.
                String key = args[0] + "/" + args[1];
                long old = longFlags.containsKey(key) ? longFlags.get(key) : 0L;
                long bits = (Long) args[2];
                boolean on = args.length > 3 && Boolean.TRUE.equals(args[3]);
                long now = on ? old & ~bits : old | bits;
                longFlags.put(key, now);
                return now != old;
            }
            case 78:
            case 128:
            case 143:
            case 145:
                // Sets the option that the next code (79, 129, 144, 146) reads.
                options.put(code + 1, (Integer) args[0]);
                return true;
            case 79:
            case 129:
            case 144:
            case 146: {
                Integer v = options.get(code);
                return v == null ? -1 : v;
            }
            case 103:
                return setDeviceIdentity((Integer) args[0], (Map<?, ?>) args[1]);
            case 112:
            case 148: {
                Long v = longFlags.get(args[0] + "/" + args[1]);
                return v == null ? 0L : v;
            }
            default:
                return null;
        }
    }

    /**
     * Code 103: the device identity (brand, device, model, product) that the clones of a user
     * see; kept per user. 0 when taken, -1 for an unknown user.
     */
    private int setDeviceIdentity(int userId, Map<?, ?> info) {
        if (!users().contains(userId) || info == null) {
            return -1;
        }
        SharedPreferences.Editor editor = store().edit();
        for (Map.Entry<?, ?> e : info.entrySet()) {
            editor.putString("device_" + userId + "_" + e.getKey(), String.valueOf(e.getValue()));
        }
        editor.apply();
        return 0;
    }

    private TreeSet<Integer> users() {
        TreeSet<Integer> ids = new TreeSet<>();
        ids.add(0);
        int max = store().getInt("user_max", 0);
        for (int i = 1; i <= max; i++) {
            ids.add(i);
        }
        return ids;
    }

    private int createUser() {
        int id = store().getInt("user_max", 0) + 1;
        store().edit().putInt("user_max", id).apply();
        return id;
    }

    private static String key(int userId, String pkg) {
        return userId + "/" + pkg;
    }

    private PackageInfo packageInfo(int userId, String pkg) {
        String apk = pkg == null ? null : store().getString(key(userId, pkg), null);
        if (apk == null) {
            return null;
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = userId;
        info.applicationInfo.sourceDir = apk;
        info.applicationInfo.publicSourceDir = apk;
        // The clone's data lies where the app reads it: gameplugins[/<uid>]/<pkg>.
        info.applicationInfo.dataDir = CommonUtil.getUserDataPath(base) + "/gameplugins/"
                + (userId > 0 ? userId + "/" : "") + pkg;
        return info;
    }

    /**
     * Adds a clone. A negative flag (top bit set) means target is a package name, otherwise it is
     * an APK path whose package name is read from the file. Returns 1 on success, -1 when the
     * package cannot be told.
     */
    private int install(int userId, String target, int flag) {
        if (target == null || target.isEmpty() || !users().contains(userId)) {
            return -1;
        }
        String pkg = target;
        String apk = target;
        if (flag >= 0) {
            PackageInfo archive = new File(target).exists()
                    ? base.getPackageManager().getPackageArchiveInfo(target, 0) : null;
            if (archive == null) {
                return -1;
            }
            pkg = archive.packageName;
        } else {
            try {
                apk = base.getPackageManager().getApplicationInfo(target, 0).sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                apk = "";
            }
        }
        store().edit().putString(key(userId, pkg), apk == null ? "" : apk).apply();
        new File(packageInfo(userId, pkg).applicationInfo.dataDir).mkdirs();
        return 1;
    }

    private boolean uninstall(int userId, String pkg) {
        stop(userId, pkg);
        boolean had = store().contains(key(userId, pkg));
        store().edit().remove(key(userId, pkg)).apply();
        return had;
    }

    private List<PackageInfo> packageInfos(int userId) {
        List<PackageInfo> list = new ArrayList<>();
        String prefix = userId + "/";
        for (String k : new TreeSet<>(store().getAll().keySet())) {
            if (k.startsWith(prefix)) {
                list.add(packageInfo(userId, k.substring(prefix.length())));
            }
        }
        return list;
    }

    private static String packageOf(Intent intent) {
        if (intent == null) {
            return null;
        }
        if (intent.getPackage() != null) {
            return intent.getPackage();
        }
        return intent.getComponent() == null ? null : intent.getComponent().getPackageName();
    }

    /**
     * "Starts" the clone: records a process for it, and once it is up closes the launch animation
     * through the uiwrapper provider. 0 on success, -100 when it was not added.
     */
    private int launch(int userId, Intent intent) {
        String pkg = packageOf(intent);
        if (packageInfo(userId, pkg) == null) {
            return NOT_INSTALLED;
        }
        new Handler(Looper.getMainLooper()).post(() -> base.getContentResolver().call(
                Uri.parse("content://com.galtenor.multiaccounts.uiwrapper"), "method.splash.stop", pkg, null));
        for (Proc p : processes) {
            if (p.userId == userId && p.pkg.equals(pkg)) {
                return 0;
            }
        }
        processes.add(new Proc(nextPid++, userId, pkg));
        return 0;
    }

    private List<ResolveInfo> queryActivities(int userId, Intent intent) {
        List<ResolveInfo> list = new ArrayList<>();
        for (PackageInfo info : packageInfos(userId)) {
            String pkg = packageOf(intent);
            if (pkg != null && !pkg.equals(info.packageName)) {
                continue;
            }
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new android.content.pm.ActivityInfo();
            ri.activityInfo.packageName = info.packageName;
            ri.activityInfo.name = info.packageName + ".Main";
            ri.activityInfo.applicationInfo = info.applicationInfo;
            list.add(ri);
        }
        return list;
    }

    private List<ActivityManager.RunningAppProcessInfo> runningProcesses(int userId) {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        for (Proc p : processes) {
            if (p.userId == userId) {
                ActivityManager.RunningAppProcessInfo info =
                        new ActivityManager.RunningAppProcessInfo(p.pkg, p.pid, new String[]{p.pkg});
                info.uid = p.userId;
                list.add(info);
            }
        }
        return list;
    }

    /** Per process id: "pkg" and "pss" (kB; the stand-in counts a fixed size per process). */
    private SparseArray<HashMap> processMaps(int userId) {
        SparseArray<HashMap> maps = new SparseArray<>();
        for (Proc p : processes) {
            if (p.userId == userId) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("pkg", p.pkg);
                map.put("pss", 51200L);
                maps.put(p.pid, map);
            }
        }
        return maps;
    }

    private void stop(int userId, String pkg) {
        for (int i = processes.size() - 1; i >= 0; i--) {
            Proc p = processes.get(i);
            if (p.userId == userId && p.pkg.equals(pkg)) {
                processes.remove(i);
            }
        }
    }
}
