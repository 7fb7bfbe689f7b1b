/*
 * Tears down a cloned app and its traces, and offers the confirm dialog that starts the teardown.
 * removeClonedAppWithCallback first clears the clone's refer data, notification and lock. It then
 * takes one of two paths: an arm64 path that hands removal to the companion ".b64" package, or a
 * local path that uninstalls through AppLauncher, deletes plugin or resource files and drops
 * shortcuts and the stored priority entry. showDeleteConfirmDialog reaches it through
 * onConfirmDelete, which also records the package and logs an event. Directory deletion runs on
 * AsyncExecutor, and shortcut priorities live in the "shortcutinfo" preferences as one ';'-joined
 * string.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.top.R;
import com.tellatia.l6v.dragsort.ShortcutGridAdapter;

import java.io.File;
import java.util.List;
import java.util.Map;

import app.applist.AppLauncher;
import app.applist.AppListManager;
import app.applist.ShortcutHelper;

import app.bi.EventTracker;

import app.dragsort.DragSortGridView;

import app.manager.AppInfo;
import app.manager.AppListCallback;
import app.manager.LockedAppList;
import app.manager.PlatformBridge;


public class ClonedAppManager {

    /**
     * Passes no list or callback, so removeFromList does nothing and the DragAdapter cleanup in
     * the local branch is skipped.
     */
    public static void removeClonedApp(@NonNull Context context, @NonNull AppInfo appInfo) {
        removeClonedAppWithCallback(context, null, null, appInfo);
    }

    public static void removeClonedAppWithCallback(@NonNull Context context,
                                                    @Nullable AppListCallback callback,
                                                    @Nullable List<AppInfo> appList,
                                                    @NonNull AppInfo appInfo) {
        ReferCache.ReferHelper.getHelperInstance(context).clearRefer(appInfo.getUid(), appInfo.getPackageName());

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The game id is used as the notification id. A game id that is not a decimal int makes
        // Integer.parseInt throw here, after the refer data is cleared but before anything else is
        // removed.
        notificationManager.cancel(Integer.parseInt(appInfo.getGameId()));
        LockedAppList.INSTANCE.unlockApp(context, appInfo);

        // For arm64 clones this side only updates the app list file and the visible list. The
        // uninstall itself is asked of the activity in the package named after this app's package
        // plus ".b64".
        if (appInfo.isArm64()) {
            AppListManager.getInstance().removeFromAppListFile2(appInfo.getPackageName(), appInfo.getUid(), true);
            removeFromList(context, callback, appList, appInfo);
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName() + ".b64",
                    "com.galtenor.kxqp.sdk.PermissionRequestActivity"));
            intent.setPackage(context.getPackageName() + ".b64");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The companion activity receives type 3 with path, pkg and uid. If it can't be
            // started, the exception is swallowed and the shortcut and broadcast steps still run.
            intent.putExtra("type", 3);
            intent.putExtra("path", appInfo.getPath());
            intent.putExtra("pkg", appInfo.getPackageName());
            intent.putExtra("uid", appInfo.getUid());
            try {
                context.startActivity(intent);
            } catch (Exception ignored) {

            }

            // This check uses the bare app name, while removeSuffixedShortcut checks the suffixed
            // name again on its own.
            if (ShortcutHelper.isShortcutAdded(context, appInfo.getAppName())) {
                // removeSuffixedShortcut sends an uninstall-shortcut broadcast for the suffixed name; it
                // never adds a shortcut.
                removeSuffixedShortcut(context, appInfo);
            }
            AppSavePathManager.sendUpdateBroadcast(context, appInfo.getUid());
        } else {
            // The list is updated before any uninstall work, so the entry leaves the UI even if a
            // later step throws.
            removeFromList(context, callback, appList, appInfo);
            boolean uninstall = false;
            int uninstallFlag = 0;
            AppListManager appListManager = AppListManager.getInstance();
            // A package on an OBB path or in the cached OBB list is counted across all platform
            // users. A full uninstall is chosen only when exactly one user has it.
            if (ObbUtil.INSTANCE.isObbPath(context, appInfo.getPath())
                    || ObbUtil.INSTANCE.loadCachedObbList(context).contains(appInfo.getPackageName())) {
                // Counting stops at 2 because any count above one gives the same result. Example:
                // users 0, 10 and 11, with the package in 0 and 11, reach 2 at user 11 and stop;
                // uninstall stays false.
                int countInstalledUser = 0;
                for (Integer userId : PlatformBridge.getInstance().getUserIds()) {
                    if (PlatformBridge.getInstance().getPackageInfoSafe(userId,
                            appInfo.getPackageName(), PackageManager.GET_META_DATA) != null) {
                        countInstalledUser += 1;
                    }
                    if (countInstalledUser == 2) {
                        break;
                    }
                }
                if (countInstalledUser == 1) {
                    uninstall = true;
                }
            }
            // Every case except the single-user OBB case passes 65536 to uninstallApp; that one
            // case passes 0.
            if (!uninstall) {
                uninstallFlag = 65536;
            }
            AppLauncher.getInstance().uninstallApp(context, appInfo.getPackageName(), uninstallFlag, appInfo.getUid());
            appListManager.removeAppByLib(appInfo.getGameId(), appInfo.getPackageName(), appInfo.getUid());
            // OBB paths lose only their plugin data. Other paths lose their game resources when
            // ApkPathUtil marks them as game-res or inner paths, and their plugin data otherwise;
            // deleteGameResources also removes the plugin directory.
            if (ObbUtil.INSTANCE.isObbPath(context, appInfo.getPath())) {
                deleteGamePlugins(context, appInfo);
            } else {
                if(ApkPathUtil.isGameResOrInnerPath(appInfo.getPath())) {
                    deleteGameResources(context, appInfo);
                }else{
                    deleteGamePlugins(context, appInfo);
                }
            }

            // Only a DragAdapter caller gets this step. Without a given list, the apps left for
            // this uid are reloaded. An empty result means the uid has none left, so its record is
            // dropped once init is done and its fake-device check is cleared.
            if (callback instanceof DragSortGridView.DragAdapter) {
                List<AppInfo> list = appList == null ? app.downloaded.AppListManager.getInstance(context).loadAppList(-1, appInfo.getUid()) : appList;
                if (list.isEmpty()) {
                    AsyncExecutor.executeAfterInit(() -> {
                        removeRecord(appInfo);
                    });
                    FakeDeviceInfoManager.clearFakeCheck(context, appInfo.getUid());
                }

            }
            // Both shortcut names are removed, then the entry keyed by the game id is dropped from
            // the priority list through opcode 2.
            removeSuffixedShortcut(context, appInfo);
            removeShortcut(context, appInfo);
            updateShortcutPriority(context, appInfo.getGameId(), 2);
            // When called from a ShortCutActivity, that activity is finished once the app is gone.
            if (context instanceof ShortCutActivity) {
                ((ShortCutActivity) context).finish();
            }
            AssetPacksUtil.onAppUninstall(context, appInfo.getUid(), appInfo.getPackageName());
        }
    }

    /**
     * Returns at once. Deletion happens later on AsyncExecutor, and its result is never reported
     * back.
     */
    public static void deleteAsync(File file) {
        AsyncExecutor.execute(() -> deleteFileNow(file));
    }

    /**
     * Builds a full-screen dialog from ly_deleapp_dialog. The sure button leads to
     * onConfirmDelete, and the cancel button only dismisses.
     */
    public static void showDeleteConfirmDialog(@NonNull final Context context,
                                                @NonNull final AppListCallback callback,
                                                @NonNull final List<AppInfo> appList,
                                                @NonNull final AppInfo appInfo) {
        final Dialog contentDialog = new Dialog(context, R.style.pay_custom_dialog_theme);
        ViewGroup dialogView = (ViewGroup) ResourceUtil.inflateLayout(context, R.layout.ly_deleapp_dialog);
        contentDialog.setContentView(dialogView);
        View customView = dialogView.findViewById(R.id.ll_dialog);
        customView.setBackgroundResource(R.drawable.dr_border_dialog);
        dialogView.findViewById(R.id.bt_sure).setOnClickListener(view ->
                onConfirmDelete(contentDialog, context, callback, appList, appInfo, view));
        dialogView.findViewById(R.id.bt_cancel).setOnClickListener(view ->
                onCancelDelete(contentDialog, view));
        dialogView.setBackgroundColor(Color.TRANSPARENT);
        // The window takes the display's full width and height with a transparent root view, so
        // only the bordered ll_dialog area shows, centred.
        Window window = contentDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            WindowManager wm = (WindowManager) dialogView.getContext().getSystemService(Context.WINDOW_SERVICE);

            int screenWidth = wm.getDefaultDisplay().getWidth();
            int screenHeight = wm.getDefaultDisplay().getHeight();
            lp.width = screenWidth;
            lp.height = screenHeight;

            window.setAttributes(lp);
        }
        // Nothing is shown unless the context is an Activity that isn't finishing; with any other
        // context the dialog is built and then dropped.
        if (!contentDialog.isShowing()) {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                contentDialog.show();
            }
        }
    }

    /**
     * Runs only once a DragAdapter removal has left the uid with no apps.
     */
    private static void removeRecord(AppInfo appInfo){
        PlatformBridge.getInstance().notifyReady(appInfo.getUid());
    }

    /**
     * A missing path is not a file, so it goes to the else branch: listFiles gives null and only
     * delete() is tried. Every delete() result is ignored.
     */
    private static void deleteFileNow(File file) {
        if (file.isFile()) {
            file.delete();
        } else {
            // A directory's children go first, on this same background task, so that the directory
            // is empty when it is deleted itself.
            File[] files = file.listFiles();
            if (files != null) {
                for (File item : files) {
                    deleteFileNow(item);
                }
            }
            file.delete();
        }
    }

    public static void removeSuffixedShortcut(final Context context, AppInfo appInfo) {
        // Uid 0 gets the app name plus the R.string.mate text; any other uid gets a space and uid
        // + 1. For example, "Chat" with uid 2 becomes "Chat 3".
        String name = appInfo.getUid() == 0 ? (appInfo.getAppName() + context.getString(R.string.mate)) : (appInfo.getAppName() + " " + (appInfo.getUid() + 1));
        boolean shortcutAdded = ShortcutHelper.isShortcutAdded(context, name);
        if (shortcutAdded) {
            try {
                // The uninstall-shortcut broadcast carries the suffixed name and a
                // ShortCutActivity target with the game id, path, package and uid. Any exception
                // is swallowed.
                Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Intent target = new Intent(Intent.ACTION_MAIN);
                target.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                target.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                target.putExtra("gameid", appInfo.getGameId());
                target.putExtra("savePath", appInfo.getPath());
                target.putExtra("gamelib", appInfo.getPackageName());
                target.putExtra("user", appInfo.getUid());
                target.setClass(context, ShortCutActivity.class);
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
                context.sendBroadcast(shortcut);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Passed to EventTracker as a supplier, so the map is built only when the tracker calls it.
     */
    private static Map createEventParams(AppListCallback callback, AppInfo appInfo) {
        return new DeleteEventParams(callback, appInfo);
    }

    /**
     * Runs in the click listener, so the removal here runs on the UI thread, unlike the worker
     * thread used by AppActionDialogs.
     */
    private static void onConfirmDelete(
            Dialog dialog, Context context, AppListCallback callback, List<AppInfo> appList, AppInfo appInfo, View view) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        removeClonedAppWithCallback(context, callback, appList, appInfo);
        SharedPreferences sp = context.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
        String deletedPackages = sp.getString("delepak", "");
        // Packages pile up in "delepak" joined by " :". Starting from "", removing com.a then
        // com.b gives "com.a :com.b".
        if (!TextUtils.isEmpty(deletedPackages)) {
            deletedPackages = deletedPackages + " :";
        }
        sp.edit().putString("delepak", deletedPackages + appInfo.getPackageName()).apply();
        EventTracker.trackEventWith("da_delete_cloned_app_success", () -> createEventParams(callback, appInfo));
    }

    private static void onCancelDelete(Dialog dialog, View view) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Does nothing unless both the callback and the list are given. The app is removed from the
     * caller's own list object by equals.
     */
    private static void removeFromList(Context context, @Nullable AppListCallback callback,
                                        @Nullable List<AppInfo> appList, AppInfo appInfo) {
        if (callback != null && appList != null) {
            appList.remove(appInfo);
            // In normal (non-edit) mode an emptied list is refilled with recommendations. Once
            // they load, the adapter gets them and onLoadFinished runs a second time.
            if (callback instanceof ShortcutGridAdapter && !((ShortcutGridAdapter) callback).editMode && appList.isEmpty()) {
                DownloadedAppsLoader.fetchAppInfos(context, appList, (infos) -> {
                    ShortcutGridAdapter.setRecommendList(infos);
                    callback.onLoadFinished();
                    return null;
                });
            }
            // Called at once in every case, so the removal shows before any recommendations
            // arrive.
            callback.onLoadFinished();
            WhatsAppHelper.INSTANCE.onPackageRemoved(appInfo.getUid(), appInfo.getPackageName());
        }
    }


    public static void deleteGamePlugins(Context context, AppInfo item) {
        // Uid 0 adds no uid segment. For example, uid 3 with package com.x gives "<data
        // dir>/gameplugins/3/com.x".
        File pluginPath = new File(CommonUtil.getAppDataDir(context) + "/gameplugins/" + (item.getUid() > 0 ? (item.getUid() + "/") : "") + item.getPackageName());
        if (pluginPath.exists()) {
            deleteAsync(pluginPath);
        }
    }

    /**
     * Removes the package's .cfg from game_res/3rd/config, the ".dload" file next to the APK, the
     * APK itself for game-res or inner paths, and the plugin directory. Only the plugin directory
     * is deleted asynchronously.
     */
    public static void deleteGameResources(Context context, AppInfo appInfo) {
        String path = appInfo.getPath();
        String appPath = CommonUtil.getAppDataDir(context) + AppListManager.getInstance().getAppDirName();
        // Paths under /data/ use the internal app data dir. Any other path uses a dot-prefixed
        // folder of the app dir name on external storage, for example
        // "<external>/.x/game_res/3rd/" when the dir name is x.
        if (path.startsWith("/data/")) {
            appPath += "/game_res/3rd/";
        } else {
            appPath = Environment.getExternalStorageDirectory().toString() + "/." + AppListManager.getInstance().getAppDirName() + "/game_res/3rd/";
        }

        File cfg = new File(appPath + "config/" + appInfo.getPackageName() + ".cfg");
        if (cfg.exists()) {
            cfg.delete();
        }

        File loadFile = new File(path + ".dload");
        if (loadFile.exists()) {
            loadFile.delete();
        }
        // The APK file is deleted only when ApkPathUtil marks the path as game-res or inner; other
        // APKs stay.
        if(ApkPathUtil.isGameResOrInnerPath(path)) {
            File apkFile = new File(path);
            if (apkFile.exists()) {
                apkFile.delete();
            }
        }
        File pluginDir = new File(CommonUtil.getAppDataDir(context) + "/gameplugins/" + (appInfo.getUid() > 0 ? (appInfo.getUid() + "/") : "") + appInfo.getPackageName());
        if (pluginDir.exists()) {
            deleteAsync(pluginDir);
        }

    }

    private static void removeShortcut(final Context context, AppInfo appInfo) {
        // The broadcast uses the suffixed name, while the check at the next step looks for a
        // shortcut under the bare app name. The target carries no extras.
        String name = appInfo.getUid() == 0 ? (appInfo.getAppName() + context.getString(R.string.mate)) : (appInfo.getAppName() + " " + (appInfo.getUid() + 1));
        boolean shortcutAdded = ShortcutHelper.isShortcutAdded(context, appInfo.getAppName());
        if (shortcutAdded) {
            try {
                Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Intent target = new Intent(Intent.ACTION_MAIN);
                target.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                target.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                target.setClass(context, ShortCutActivity.class);
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
                context.sendBroadcast(shortcut);
            } catch (Exception e) {
            }
        }
    }

    // Entries are stored as "id:priority:flag" joined by ';'.
    // opcode 1 puts the id first, 2 removes it, 3 clears its flag.
    public static void updateShortcutPriority(Context context, String pkgName, int opcode) {
        // A null or empty key returns without reading preferences. Every opcode that writes uses
        // commit, which saves before returning.
        if (pkgName == null || pkgName.length() == 0) return;
        SharedPreferences sharePrefs = context.getSharedPreferences("shortcutinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePrefs.edit();
        String priorityApps = null;
        switch (opcode) {
            case 1: {
                priorityApps = sharePrefs.getString("pref_key_shortcut_game_list_priority", null);
                StringBuilder updateApps = new StringBuilder();
                String[] coll = new String[1];
                if (priorityApps != null && priorityApps.length() > 0) {
                    String[] infos = priorityApps.split(";");
                    coll = new String[infos.length + 1];
                    int i = 1;
                    // Each pass picks the remaining entry with the lowest priority and renumbers
                    // it from 1. Example: "a:0:1;b:1:0" with new key c gives "c:0:1;a:1:1;b:2:0";
                    // with key b it gives "b:0:1;a:1:1".
                    for (int pass = 1; pass < infos.length + 1; pass++) {
                        String idxInfo = null;
                        int max = 999;
                        int idx = -1;
                        for (int j = 0; j < infos.length; j++) {
                            if (infos[j].length() > 0) {
                                String[] objs = infos[j].split(":");
                                if (objs.length == 3) {
                                    // The key's own old entry is blanked and this pass stops
                                    // scanning, so only entries before it compete in this pass;
                                    // the later ones win in later passes.
                                    if (objs[0].equals(pkgName)) {
                                        infos[j] = "";
                                        break;
                                    }
                                    // A non-numeric priority makes parseInt throw, and nothing is
                                    // written then.
                                    int pri = Integer.parseInt(objs[1]);
                                    // Only priorities below 999 can be picked, so an entry at 999
                                    // or more is left out of the rewrite. On a tie, the first
                                    // entry wins.
                                    if (pri < max) {
                                        idxInfo = objs[0] + ":" + i + ":" + objs[2];
                                        max = pri;
                                        idx = j;
                                    }
                                }
                            }
                        }
                        if (idxInfo != null && idxInfo.length() > 0) {
                            coll[i] = idxInfo;
                            i++;
                            if (idx >= 0) {
                                infos[idx] = "";
                            }
                        }
                    }
                }
                // Slot 0 was reserved for the key, at priority 0 with flag 1.
                coll[0] = pkgName + ":0:1";
                for (String item : coll) {
                    if (item != null && item.length() > 0) {
                        if (updateApps.length() > 0) {
                            updateApps.append(";");
                        }
                        updateApps.append(item);
                    }
                }
                editor.putString("pref_key_shortcut_game_list_priority", updateApps.toString());
                editor.commit();
            }
            break;
            case 2: {
                priorityApps = sharePrefs.getString("pref_key_shortcut_game_list_priority", null);
                StringBuilder updateApps = new StringBuilder();
                String[] coll = new String[1];
                if (priorityApps != null && priorityApps.length() > 0) {
                    String[] infos = priorityApps.split(";");
                    coll = new String[infos.length + 1];
                    // 将信息放到位置
                    int i = 0;
                    // Same selection as opcode 1, but numbering starts at 0 and the key is not
                    // added back. Example: removing a from "a:0:1;b:1:0" leaves "b:0:0".
                    for (int pass = 0; pass < infos.length; pass++) {
                        String idxInfo = null;
                        int max = 999;
                        int idx = -1;
                        for (int j = 0; j < infos.length; j++) {
                            if (infos[j].length() > 0) {
                                String[] objs = infos[j].split(":");
                                if (objs.length == 3) {
                                    if (objs[0].equals(pkgName)) {
                                        infos[j] = "";
                                        break;
                                    }
                                    int pri = Integer.parseInt(objs[1]);
                                    if (pri < max) {
                                        idxInfo = objs[0] + ":" + i + ":" + objs[2];
                                        max = pri;
                                        idx = j;
                                    }
                                }
                            }
                        }
                        if (idxInfo != null && idxInfo.length() > 0) {
                            coll[i] = idxInfo;
                            i++;
                            if (idx >= 0) {
                                infos[idx] = "";
                            }
                        }
                    }
                }
                for (String item : coll) {
                    if (item != null && item.length() > 0) {
                        if (updateApps.length() > 0) {
                            updateApps.append(";");
                        }
                        updateApps.append(item);
                    }
                }
                editor.putString("pref_key_shortcut_game_list_priority", updateApps.toString());
                editor.commit();
            }
            break;
            case 3: {
                priorityApps = sharePrefs.getString("pref_key_shortcut_game_list_priority", null);
                boolean need = false;
                StringBuilder updateApps = new StringBuilder();
                String[] coll = null;
                if (priorityApps != null && priorityApps.length() > 0) {
                    String[] infos = priorityApps.split(";");
                    coll = new String[infos.length];
                    // 将信息放到位置
                    for (int i = 0; i < infos.length; i++) {
                        if (infos[i].length() > 0) {
                            String[] objs = infos[i].split(":");
                            if (objs.length == 3) {
                                // Only the key's flag is reset to 0; the order and priorities stay
                                // as they are.
                                if (objs[0].equals(pkgName)) {
                                    if ("1".equals(objs[2])) {
                                        need = true;
                                    }
                                    infos[i] = objs[0] + ":" + objs[1] + ":0";
                                }
                                coll[i] = infos[i];
                            }
                        }
                    }
                }
                // update
                if (need) {
                    // Written back only when the flag was 1. Entries that don't split into three
                    // parts are left out. Example: "a:0:1;b:1:0" with key a becomes "a:0:0;b:1:0".
                    for (String item : coll) {
                        if (item != null && item.length() > 0) {
                            if (updateApps.length() > 0) {
                                updateApps.append(";");
                            }
                            updateApps.append(item);
                        }
                    }
                    editor.putString("pref_key_shortcut_game_list_priority", updateApps.toString());
                    editor.commit();
                }
            }
            break;
            default:
                break;
        }
    }
}
