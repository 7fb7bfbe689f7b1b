/*
 * Keeps the app-record store, the per-user installs and launcher shortcuts in line with packages
 * being added to or removed from the device, and applies on/off state changes sent by the host.
 * onReceive stores the context in a static field first. On PACKAGE_ADDED it starts a background
 * thread that finds matching records, decides whether to reinstall the stored APK for the users,
 * and caches the label and icon. On PACKAGE_REMOVED it refreshes caches, removes shortcuts and
 * deletes records on the receiver's thread. Installs and uninstalls that need the SDK go through
 * the static messageHandler, which initializes the SDK first and retries after short delays.
 */
package com.galtenor.kxqp;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.init.SdkInitializer;
import com.galtenor.kxqp.platforms.AppShortcutGridAdapter;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.sdk.Launch64Activity;
import com.galtenor.kxqp.swipe.SwipeAppCache;
import com.galtenor.kxqp.swipe.SwipeCache;
import com.galtenor.kxqp.ui.adapter.AppListAdapter;
import com.galtenor.kxqp.util.InitHelper;
import com.galtenor.kxqp.util.NativeLibUtil;
import com.galtenor.kxqp.util.ShortcutHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//此广播接收器用于接收应用安装、卸载信息的广播
public class PackageActions2Receiver extends BroadcastReceiver {
    /**
     * Tag used by most log calls here; two calls in the handler and the removal path pass the same
     * text literally.
     */
    private final String logTag = "PackageActions2Receiver";
    /**
     * Set on every onReceive call before any other work, and read by messageHandler and
     * pushAppInfos, so messages are only handled correctly after at least one broadcast has
     * arrived.
     */
    private static Context hostContext;
    /**
     * Package whose entry in the "pkgUpdateInfo" preferences is removed once a queued install
     * succeeds; it is set just before that install is queued and is never cleared here.
     */
    private static String pendingPackage;
    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that first
     * initializes this class. what 1 and 2 carry an install (arg1 1, arg2 1 for the 64-bit form)
     * or an uninstall (arg1 2); what 3 is the single install retry; what 4 uninstalls a package
     * from every user index.
     */
    private static Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 1 is the first attempt; if the SDK is still not initialized it is re-posted
                // once as what 2 after 500 ms, and a what 2 in that state is dropped, so an
                // operation waits at most one extra half-second for the SDK.
                case 1:
                case 2:
                    try {
                        Log.d("PackageActions2Receiver", " " + msg.what);
                        // The flag is set only after both attach and initialize return, so an
                        // exception leaves it false and the not-initialized branch below handles
                        // the message.
                        if (!GameUtil.isSdkInitialized()) {
                            SdkInitializer initializer = SdkInitializer.getInstance();
                            // The application context is passed as both arguments to attach.
                            initializer.attach((Application) hostContext.getApplicationContext(), (Application) hostContext.getApplicationContext());
                            initializer.initialize((Application) hostContext.getApplicationContext());
                            GameUtil.setSdkInitialized(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (GameUtil.isSdkInitialized()) {
                        boolean installed = false;
                        if (msg.arg1 == 1) {
                            // For arg1 1 the install branch of onReceive queues the APK path here,
                            // not a package name.
                            String pkg = (String) msg.obj;
                            if (pkg != null)
                                installed = PlatSdk.getInstance().installApp(hostContext, pkg, (msg.arg2 == 1));
                            if (installed) {
                                // On success the pending package's entry and the shared
                                // "updateTime" key are removed, then a broadcast with UPDATE_TYPE
                                // tells listeners to reload; MODE_MULTI_PROCESS from API 11 lets
                                // other processes see the change.
                                SharedPreferences sp = hostContext.getSharedPreferences("pkgUpdateInfo",
                                        (Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : 0));
                                if(pendingPackage != null){
                                    sp.edit().remove(pendingPackage).commit();
                                }
                                sp.edit().remove("updateTime").commit();
                                Intent intentUpdate = new Intent(hostContext.getPackageName() + AppRecordManager.ACTION_SUFFIX);
                                intentUpdate.putExtra("type",
                                        AppRecordManager.UPDATE_TYPE);
                                hostContext.sendBroadcast(intentUpdate);
                            } else {
                                // A failed install is retried once as what 3 after 500 ms;
                                // removeMessages keeps only the newest retry, and what 3 neither
                                // retries again nor clears preferences or broadcasts.
                                messageHandler.removeMessages(3);
                                Message newMsg = messageHandler.obtainMessage(3);
                                newMsg.obj = msg.obj;
                                newMsg.arg1 = msg.arg1;
                                newMsg.arg2 = msg.arg2;
                                messageHandler.sendMessageDelayed(newMsg, 500);
                            }
                        } else if (msg.arg1 == 2) {
                            String pkg = (String) msg.obj;
                            // For arg1 2 the object is a package name, uninstalled with 0 as the
                            // third argument.
                            if (pkg != null)
                                PlatSdk.getInstance().uninstallApp(hostContext, pkg, 0);
                        }
                    } else {
                        // Removing pending what-2 messages first means a burst of early messages
                        // leaves a single delayed retry.
                        if (msg.what == 1) {
                            messageHandler.removeMessages(2);
                            Message newMsg = messageHandler.obtainMessage(2);
                            newMsg.obj = msg.obj;
                            newMsg.arg1 = msg.arg1;
                            newMsg.arg2 = msg.arg2;
                            messageHandler.sendMessageDelayed(newMsg, 500);
                        }
                    }
                    break;
                case 3: {
                    String pkg = (String) msg.obj;
                    if (pkg != null)
                        PlatSdk.getInstance().installApp(hostContext, pkg, (msg.arg2 == 1));
                    break;
                }
                case 4: {
                    String pkg = (String) msg.obj;
                    if (pkg != null) {
                        // Example: with getUserCount returning 2, the package is uninstalled for
                        // indexes 0, 1 and 2. Control then falls into default, which only breaks.
                        int spaceIndex = PlatSdk.getUserCount(hostContext);
                        for (int i = 0; i < spaceIndex + 1; i++) {

                            PlatSdk.getInstance().uninstallAppForUser(hostContext, pkg, 0, i);

                        }
                    }
                }
                    default:
                        break;

            }
        }

        ;
    };

    /**
     * Pushes into a new AppListAdapter the stored info for pkg at each user index, preferring the
     * lookup with false and falling back to the lookup with true; indexes with neither are
     * skipped. onReceive calls this before deleting records, so the info can still be found.
     */
    private static void pushAppInfos(String pkg) {
        int spaceIndex = PlatSdk.getUserCount(hostContext);
        AppListAdapter aa = new AppListAdapter();
        aa.init(hostContext);
        AppRecordManager arm = AppRecordManager.getInstance();
        arm.init(hostContext);
        for (int i = 0; i < spaceIndex + 1; i++) {
            GaltenorAppInfo appInfo = arm.getAppInfo(pkg, i, false);
            if (appInfo != null) {
                aa.pushAppInfo(appInfo);
                continue;
            }
            appInfo = arm.getAppInfo(pkg, i, true);
            if (appInfo != null) {
                aa.pushAppInfo(appInfo);
                continue;
            }
        }
    }


    public void onReceive(Context context, Intent intent) {
        // A null intent or action ends handling before hostContext is updated.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        GameUtil gu = GameUtil.getIntance();
        gu.setContext(context);

        // Kept statically for messageHandler and pushAppInfos, which run outside this call.
        hostContext = context;

        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            List<String> packageNames = new ArrayList<String>();
            Uri data = intent.getData();
            // Package broadcasts carry a "package:" URI, so the scheme-specific part is the
            // package name.
            String pkg = data.getSchemeSpecificPart();
            if (pkg != null) {
                // When the added package is the one get32Package returns, hideLaunch is called.
                if (TextUtils.equals(pkg, Launch64Activity.get32Package(hostContext))) {
                    Launch64Activity.hideLaunch(hostContext);
                }
                final String addedPkg = pkg;
                final Context ctx = context;
                final AppRecordManager myRecordManager = AppRecordManager.getInstance();
                myRecordManager.init(ctx);
                try {
                    Intent launchIntent = ctx.getPackageManager()
                            .getLaunchIntentForPackage(ctx.getPackageName());
                    if (launchIntent != null) {
                    ComponentName res = launchIntent.resolveActivity(ctx.getPackageManager());
                    if (res.getClassName().endsWith("LaunchProxyActivity")) {

                        }
                    }
                } catch (Exception e) {

                }

                SharedPreferences sp_platform = context.getSharedPreferences(
                        "platform", (Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS
                                : 0));

                // Read on the receiver's thread and captured for the worker; the worker's loops
                // use indexes 0 through userCount.
                final int userCount = PlatSdk.getUserCount(hostContext);

                // Record lookups, file deletion, installs and icon caching run on a new thread so
                // onReceive returns without waiting for them.
                new Thread() {

                    public void run() {
                        GameUtil gu = GameUtil.getIntance();
                        String path;
                        // Platform apps use the APK path held by the record manager; other
                        // packages use the source APK path GameUtil reports.
                        if (AppRecordManager.getInstance().isPlatformApp(ctx, addedPkg)) {
                            path = myRecordManager.getApkPath(addedPkg);
                        } else {
                            path = gu.getSourceApkPath(addedPkg);
                        }

                        boolean needArm64 = NativeLibUtil.isArm64App(ctx, addedPkg);

                        // Gathers both list kinds for every user index, so one package can appear
                        // several times.
                        List<AppRecord> all2 = new ArrayList<AppRecord>();

                        for (int i = 0; i < userCount + 1; i++) {
                            all2.addAll(myRecordManager.getAppList(false, i));
                            all2.addAll(myRecordManager.getAppListByAbi(false, i, true));
                        }
                        AppRecord appRecord = null;
                        boolean exits = false;
                        boolean pro64 = false;
                        // A match needs the same package name and state 0. A match with gameType 1
                        // whose existing path lies under "game_res/3rd/" wins at once, sets pro64
                        // and switches path to the stored APK; otherwise the last match found is
                        // kept.
                        for (AppRecord app : all2) {
                            if (app.packageName != null && app.packageName.equals(addedPkg) && app.state == 0) {
                                exits = true;
                                if (app.gameType == 1
                                        && app.path != null
                                        && app.path.contains("game_res/3rd/")
                                        && new File(app.path).exists()) {
                                    path = myRecordManager.getApkPath(addedPkg);
                                    pro64 = true;
                                    appRecord = app;
                                    break;
                                }
                                appRecord = app;
                            }
                        }
                        Log.d(logTag, "platform_arm_64 = false, exits = " + exits + ", arm64 = " + needArm64);
                        boolean inAllList = false;
                        // The combined list is searched only when no per-user record matched; a
                        // hit there sets inAllList, which later selects re-adding the record.
                        if (!exits) {
                            List<AppRecord> appList = myRecordManager.getAllAppList(false, true);
                            Log.d(logTag, "allApplist = " + appList.size());
                            for (AppRecord app : appList) {
                                if (app.packageName != null && app.packageName.equals(addedPkg) && app.state == 0) {
                                    exits = true;
                                    inAllList = true;
                                    if (app.gameType == 1
                                            && app.path != null
                                            && app.path.contains("game_res/3rd/")
                                            && new File(app.path).exists()) {
                                        path = myRecordManager.getApkPath(addedPkg);
                                        pro64 = true;
                                        appRecord = app;
                                        break;
                                    }
                                    appRecord = app;
                                }
                            }
                        }
                        boolean shouldSend = false;

                        // Without a matching record or an existing APK file nothing is installed;
                        // only the Play Store and Play Games packages go to handleGoogleApp, whose
                        // path may be null here.
                        if (!exits || path == null || !new File(path).exists()) {
                            if ("com.android.vending".equals(addedPkg) || "com.google.android.play.games".equals(addedPkg)) {
                                PlatSdk.getInstance().handleGoogleApp(ctx, path);
                            }

                        } else {
                            if (pro64 || AppRecordManager.getInstance().isPlatformApp(ctx, addedPkg)) {
                                if (pro64) {
                                    // Example: stored APK version code 120 and installed code 110
                                    // gives newCode < oldCode, so the worker returns and skips
                                    // deletion, install and icon caching. If getPackageInfo
                                    // throws, newCode stays 0 and any positive stored code also
                                    // returns.
                                    int oldCode = GameUtil.getApkVersionCode(ctx, path);
                                    int newCode = 0;
                                    try {
                                        PackageInfo pkgInfo = ctx.getPackageManager()
                                                .getPackageInfo(addedPkg, 0);
                                        if (pkgInfo != null) {
                                            newCode = pkgInfo.versionCode;
                                        }
                                    } catch (Exception e) {
                                    }

                                    if (newCode < oldCode) {
                                        return;
                                    }
                                }
                                // The stored APK is deleted and GameUtil told of it before the
                                // install is queued with the same path.
                                File file = new File(path);
                                file.delete();
                                GameUtil.getIntance().onSourceApkDeleted(addedPkg);
                                shouldSend = true;
                            } else if (needArm64) {

                                // With 64-bit support, each user index loses both record kinds and
                                // the install, and the 64-bit companion activity then receives the
                                // path and a per-index flag string.
                                if (NativeLibUtil.isArm64Supported(ctx)) {
                                    int size = PlatSdk.getUserCount(ctx);
                                    // One character per user index, "1" where a record of either
                                    // kind was deleted. Example: getUserCount 2 with records only
                                    // at indexes 0 and 2 gives "101".
                                    String multi_uid = "";
                                    for (int i = 0; i < size + 1; i++) {
                                        boolean update = false;
                                        if (myRecordManager.containsRecordByAbi(addedPkg, -1, 0, i, true)) {
                                            myRecordManager.deleteRecord(addedPkg, i, true);
                                            update = true;
                                        }
                                        if (myRecordManager.containsRecord(addedPkg, -1, 0, i)) {
                                            myRecordManager.deleteRecord(addedPkg, i, false);
                                            update = true;
                                        }
                                        if (update) {
                                            multi_uid = multi_uid + "1";
                                        } else {
                                            multi_uid = multi_uid + "0";
                                        }
                                        Log.d(logTag, i + ": " + multi_uid);
                                        // appRecord is the match found above; it is saved with the
                                        // new path on every index iteration.
                                        appRecord.path = path;
                                        myRecordManager.saveRecord(appRecord, true);

                                        PlatSdk.getInstance().uninstallAppForUser(ctx, addedPkg, 0, i);
                                    }
                                    // Starts PermissionRequestActivity in the package named by the
                                    // host package plus ".b64"; FLAG_ACTIVITY_NEW_TASK is needed
                                    // because the start comes from a receiver context, not an
                                    // Activity.
                                    Intent activityIntent = new Intent();
                                    activityIntent.setComponent(new ComponentName(
                                            ctx.getPackageName() + ".b64",
                                            "com.galtenor.kxqp.sdk.PermissionRequestActivity"));

                                    activityIntent.setPackage(ctx.getPackageName() + ".b64");
                                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activityIntent.putExtra("type", 5);
                                    activityIntent.putExtra("path", path);
                                    activityIntent.putExtra("multi_uid", multi_uid);
                                    if (addedPkg != null) {
                                        activityIntent.putExtra("pkg", addedPkg);
                                    }
                                    ctx.startActivity(activityIntent);
                                } else {
                                    shouldSend = true;
                                }
                            } else {
                                // For a record found only in the combined list, the ABI-flagged
                                // records of every index are deleted before that record is added
                                // back once.
                                if (inAllList) {
                                    for (int i = 0; i < userCount + 1; i++) {
                                        myRecordManager.deleteRecord(addedPkg, i, true);
                                    }
                                    myRecordManager.addRecord(appRecord);
                                    shouldSend = true;
                                } else {
                                    // Otherwise the save path is reported through reportEvent and
                                    // the install still goes ahead.
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("savepath", path);
                                    myRecordManager.reportEvent("", addedPkg, map, myRecordManager.getReportUrl());
                                    shouldSend = true;
                                }
                            }
                        }
                        if (shouldSend) {
                            // Before SDK init the install is queued so it runs after
                            // initialization, and pendingPackage lets the handler clear this
                            // package's update entry on success. With the SDK ready the install
                            // runs on this worker thread and the update broadcast goes out without
                            // checking the install result.
                            if (!GameUtil.isSdkInitialized()) {
                                pendingPackage = addedPkg;
                                messageHandler.removeMessages(1);
                                Message newMsg = messageHandler
                                        .obtainMessage(1);
                                newMsg.obj = path;
                                newMsg.arg1 = 1;
                                newMsg.arg2 = pro64 ? 1 : 0;
                                messageHandler.sendMessage(newMsg);
                            } else {
                                PlatSdk.getInstance().installApp(ctx, path, pro64);
                                Intent intentUpdate = new Intent(
                                        ctx.getPackageName()
                                                + AppRecordManager.ACTION_SUFFIX);
                                intentUpdate.putExtra("type",
                                        AppRecordManager.UPDATE_TYPE);
                                ctx.sendBroadcast(intentUpdate);
                                if (addedPkg.equals("com.tencent.mm")) {
                                    ArrayList<String> packageNames = new ArrayList<String>();
                                    Intent intent = new Intent(
                                            "android.net.conn.CONNECTIVITY_CHANGE");
                                    packageNames.add("com.tencent.mm");
                                }

                            }
                        }
                        // Caches label, version and icon of the installed package for the swipe
                        // cache. Any exception skips the caching silently. Icons that are not
                        // a BitmapDrawable are drawn into a bitmap first.
                        try {
                            PackageManager packageManager = ctx.getPackageManager();
                            ApplicationInfo appInfo = packageManager.getApplicationInfo(addedPkg, 0);
                            PackageInfo packageInfo = packageManager.getPackageInfo(addedPkg, 0);
                            String pkg = packageInfo.packageName;
                            String ver = packageInfo.versionName;
                            int code = packageInfo.versionCode;
                            String appName = appInfo.loadLabel(packageManager).toString();
                            Drawable iconDrawable = packageInfo.applicationInfo.loadIcon(packageManager);
                            // The icon PNG is written under the record manager's base path in
                            // game_res/3rd/icon, named after the package.
                            String iconPath = myRecordManager.getBasePath() + "game_res/3rd/icon/" + pkg + ".png";

                            SwipeCache.init(ctx);

                            BitmapDrawable icon = iconDrawable instanceof BitmapDrawable
                                    ? (BitmapDrawable) iconDrawable : InitHelper.toBitmapDrawable(ctx, iconDrawable);
                            if (icon != null && appName != null) {
                                // Only a system app that is already cached is skipped; non-system
                                // apps are rewritten on every install, so a new label, version or
                                // icon replaces the old entry.
                                if (!SwipeCache.isCached(pkg) || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                    Bitmap bitmap = icon.getBitmap();
                                    File iconFile = new File(iconPath);
                                    iconFile.exists();
                                    GameUtil.saveBitmap(bitmap, iconPath);
                                    SwipeAppCache appCache = new SwipeAppCache(pkg, appName, code, ver, iconPath, appInfo.flags);
                                    myRecordManager.initSwipeCache();
                                    // After the cache JSON is saved, the cacheap broadcast asks
                                    // listeners to reload it.
                                    myRecordManager.saveSwipeCache(SwipeAppCache.toJson(appCache).toString());
                                    Intent intent = new Intent("com.galtenor.kxqp.action.update.cacheap");
                                    ctx.sendBroadcast(intent);
                                }
                            }
                            // An exception above jumps to the catch and skips this release.
                            SwipeCache.release();
                        } catch (Exception e) {
                        }
                    }
                }.start();
                // Runs on the receiver's thread right after the worker starts, not after it
                // finishes: an install matching sInstallPackageName is reported with "tm" set to
                // "own".
                Map<String, String> map = new HashMap<String, String>();
                if (AppShortcutGridAdapter.sInstallPackageName != null
                        && pkg.equals(AppShortcutGridAdapter.sInstallPackageName)) {
                    map.put("tm", "own");
                    myRecordManager.reportEvent("", pkg, map, myRecordManager.getReportUrl());
                }
            }
        } else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
            Uri data = intent.getData();
            String packageName = data.getSchemeSpecificPart();
            if (packageName == null) {
                return;
            }
            // EXTRA_REPLACING is true when the removal is part of an update; then only the return
            // below runs, so records and shortcuts stay as they are.
            boolean replacing = intent.getBooleanExtra(
                    Intent.EXTRA_REPLACING, false);
            boolean pro64 = false;
            if (!replacing) {
                // Runs before any record is deleted so the adapter still finds the app info.
                pushAppInfos(packageName);
                SharedPreferences sp = context.getSharedPreferences("pkgUpdateInfo",
                        Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                // pkgUpdated set to 1 marks that the package list changed.
                sp.edit().putInt("pkgUpdated", 1).commit();
                Intent cacheIntent = new Intent("com.galtenor.kxqp.action.update.cacheap");
                context.sendBroadcast(cacheIntent);
                Log.v("PackageActions2Receiver", "short dele");
                String name = null;
                AppRecordManager myRecordManager = AppRecordManager.getInstance();
                myRecordManager.init(context);
                // Only the lists fetched with false for each user index are searched here.
                List<AppRecord> all = new ArrayList<AppRecord>();
                int size = PlatSdk.getUserCount(hostContext);
                for (int i = 0; i < size + 1; i++) {
                    all.addAll(myRecordManager.getAppList(false, i));
                }
                int arm64 = -1;
                // Every match sends its own update broadcast. name comes from the first match and
                // arm64 from the gameType of the first match with extraType 0, staying -1 if none;
                // a state-0, gameType-1 match with an existing file under "game_res/3rd/" sets
                // pro64 and ends the scan.
                for (AppRecord app : all) {
                    if (packageName.equals(app.packageName)) {
                        Log.d(logTag, "delete app for user list:" + name);
                        Intent intentUpdate = new Intent(context.getPackageName()
                                + AppRecordManager.ACTION_SUFFIX);
                        intentUpdate.putExtra("type",
                                AppRecordManager.UPDATE_TYPE);
                        context.sendBroadcast(intentUpdate);
                        if (name == null) {
                            name = app.appName;
                        }
                        if (app.state == 0
                                && app.gameType == 1
                                && app.path != null
                                && app.path.contains("game_res/3rd/")
                                && new File(app.path).exists()) {
                            pro64 = true;
                            break;
                        }
                        if (app.extraType == 0) {
                            if (arm64 == -1) {
                                arm64 = app.gameType;
                            }
                        }
                    }
                }

                // When pro64 is set, shortcuts, preferences and records are all left unchanged.
                if (!pro64) {

                    if (name != null) {
                        // Besides the ShortcutHelper removal, launcher uninstall broadcasts go out
                        // for each user index with the name that index's shortcut carries.
                        ShortcutHelper.getInstance().removeShortcut(context, name);
                        int spaceIndex = PlatSdk
                                .getUserCount(context);
                        for (int i = 0; i < spaceIndex + 1; i++) {
                            String suffix = "";
                            // Index 0 uses the "mate" string resource as suffix when it exists,
                            // else no suffix; other indexes add a space and the index. Example:
                            // name "Chess" at index 2 gives "Chess 2".
                            if (i == 0) {
                                int resId = context.getResources().getIdentifier("mate", "string",
                                        context.getPackageName());
                                if (resId != 0) {
                                    suffix = context.getResources().getString(resId);
                                }
                            } else {
                                suffix = " " + i;
                            }
                            try {
                                Log.d("228launch", "removeShortcut:" + name + suffix);
                                // Two broadcasts per name: the standard launcher action with an
                                // intent for ShortCutActivity, and a second launcher action with
                                // the host's shortcut action intent; exceptions are swallowed so
                                // the remaining indexes still run.
                                Intent shortcutintent = new Intent(
                                        "com.android.launcher.action.UNINSTALL_SHORTCUT");
                                shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name + suffix);
                                shortcutintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                Intent it = new Intent(Intent.ACTION_MAIN);
                                it.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                it.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                                it.setClass(context, ShortCutActivity.class);

                                shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, it);
                                context.sendBroadcast(shortcutintent);

                                Intent uninstall2Intent = new Intent(
                                        "com.ape.launcher3.action.UNINSTALL_SHORTCUT");
                                uninstall2Intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name + suffix);
                                Intent it2 = new Intent(context.getPackageName() + ".action.shortcutactivity");
                                it2.setPackage(context.getPackageName());
                                uninstall2Intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, it2);
                                context.sendBroadcast(uninstall2Intent);
                            } catch (Exception e) {
                            }
                        }
                    }


                    try {
                        SharedPreferences sp_platform = context.getSharedPreferences(
                                "platform", (Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                                        : Context.MODE_MULTI_PROCESS));

                        // A positive count stored under the package name in "platform" consumes
                        // the removal: the key is removed and handling ends without deleting
                        // records or queueing an uninstall.
                        int test2 = sp_platform.getInt(packageName, 0);

                        if (test2 > 0) {
                            sp_platform.edit().remove(packageName).commit();
                            return;
                        } else {
                            AppRecordManager myRecordManager2 = AppRecordManager.getInstance();
                            myRecordManager2.init(context);
                            int size2 = PlatSdk.getUserCount(
                                    context);
                            for (int i = 0; i < size2 + 1; i++) {

                                // The stored APK path depends only on the package, so every index
                                // takes the same branch. Where that file exists and arm64 is 1,
                                // records are kept and the event is reported once per index;
                                // otherwise both record kinds of the index are deleted.
                                String t = myRecordManager2.getApkPath(
                                        packageName);
                                File f = new File(t);
                                if (f.exists() && arm64 == 1) {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("gtype", String.valueOf(1));
                                    map.put("dstatus", String.valueOf(1));
                                    myRecordManager2.reportEvent("", packageName,
                                            map, myRecordManager2.getReportUrl());
                                } else {
                                    AppRecordManager.getInstance().deleteRecord(packageName, i, false);
                                    AppRecordManager.getInstance().deleteRecord(packageName, i, true);
                                }
                            }
                        }

                        // With the SDK ready, what 4 uninstalls from all indexes after 3 s and
                        // replaces any pending what 4; otherwise what 1 with arg1 2 initializes
                        // the SDK first and then uninstalls.
                        if (!replacing) {
                            if (GameUtil.isSdkInitialized()) {
                                messageHandler.removeMessages(4);
                                Message newMsg = messageHandler
                                        .obtainMessage(4);
                                newMsg.obj = packageName;

                                messageHandler.sendMessageDelayed(newMsg, 3000);
                            } else {
                                messageHandler.removeMessages(1);
                                Message newMsg = messageHandler.obtainMessage(1);
                                newMsg.obj = packageName;
                                newMsg.arg1 = 2;
                                messageHandler.sendMessage(newMsg);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            return;
        } else if (intent.getAction().equals(context.getPackageName() + ".action.notifystatus")) {
            String pkg = intent.getStringExtra("appInfo");
            // state 1 maps to STATE_ON; any other value, including a missing extra read as 0, maps
            // to STATE_OFF. pkg is null when the "appInfo" extra is missing.
            int state = intent.getIntExtra("state", 0);
            AppRecordManager myRecordManager = AppRecordManager.getInstance();
            myRecordManager.init(context);
            myRecordManager.setAppState(pkg, (state == 1 ? AppRecordManager.STATE_ON
                    : AppRecordManager.STATE_OFF));
        }

    }
}
