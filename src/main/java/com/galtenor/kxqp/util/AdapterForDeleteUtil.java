/*
 * Deletes a virtual-space app and cleans up everything tied to it: the confirmation dialog,
 * uninstall, storage list entry, cached and downloaded files, launcher shortcuts and a stored
 * shortcut priority list. initDeleteApp shows the dialog, and its confirm button calls
 * clickRemove, which is the central routine. clickRemove calls updateData to drop the app from an
 * on-screen list, then the file helpers, the shortcut helpers and finally updateListPriority.
 * arm64 apps take a shorter path that hands the uninstall to a companion ".b64" package and
 * returns early. The priority list lives as one string in the "shortcutinfo" preferences, in the
 * form "name:priority:flag" with entries joined by ';'.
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
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.platforms.AppShortcutGridAdapter;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.multiple.CustomGridView;
import com.platform.core.app.AppLaunchInfo;
import com.platform.core.app.VirtualSpaceManager;
import com.platform.core.app.DataChangeListener;
import com.platform.core.app.AppManager;
import com.platform.core.app.AppListAdapter;
import com.platform.core.GameStorageManager;
import com.platform.core.ShortcutHelper;

import java.io.File;
import java.util.List;

public class AdapterForDeleteUtil {
    private static final String TAG = "AdapterForDeleteUtil";

    /**
     * Builds and shows a full-screen confirmation dialog; adapter, apps and appInfo are only
     * captured here and used by the confirm button.
     */
    public static void initDeleteApp(Context context, AppListAdapter adapter,
                                              List<AppLaunchInfo> apps, AppLaunchInfo appInfo) {
        final Dialog currentDialog = new Dialog(context, R.style.pay_custom_dialog_theme);
        ViewGroup content = (ViewGroup) ResourceUtilUser.getLayout(context, R.layout.ly_deleapp_dialog);
        currentDialog.setContentView(content);
        content.findViewById(R.id.ll_dialog).setBackgroundResource(R.drawable.dr_border_dialog);

        // Confirm closes the dialog before doing the removal, so the removal work never runs with
        // the dialog still on screen.
        content.findViewById(R.id.bt_sure).setOnClickListener((view) -> {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
            clickRemove(context, adapter, apps, appInfo);
            // Appends the removed package to a running list, with " :" before each new name after
            // the first; for example "com.a" followed by "com.b" becomes "com.a :com.b".
            SharedPreferences spd = context.getSharedPreferences("deleRomm", 0);
            String pkg = spd.getString("delepak", "");
            if (!TextUtils.isEmpty(pkg)) {
                pkg += " :";
            }
            spd.edit().putString("delepak", pkg + appInfo.getAppPackageName()).apply();
            // Confirm and cancel log the same statistics event and differ only in the third key: 2
            // for confirm, 3 for cancel.
            StatisticsBuilder.getInstance().builder().setDescription("删除应用").setPriKey1(93000)
                    .setPriKey2(5).setPriKey3(2).setIntKey0().build(context);
        });
        content.findViewById(R.id.bt_cancel).setOnClickListener((view) -> {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
            StatisticsBuilder.getInstance().builder().setDescription("删除应用").setPriKey1(93000)
                    .setPriKey2(5).setPriKey3(3).setIntKey0().build(context);
        });

        content.setBackgroundColor(0);
        Window window = currentDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            final WindowManager.LayoutParams params = window.getAttributes();
            // Width and height come from the default display, so the dialog window covers the
            // whole screen while the transparent content background leaves only the inner panel
            // visible.
            int widthPixels = ((WindowManager) content.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            int heightPixels = ((WindowManager) content.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
            params.width = widthPixels;
            params.height = heightPixels;
            window.setAttributes(params);
        }
        // Shows the dialog only if the context is an Activity that is not finishing; with any
        // other context nothing appears and nothing is removed.
        if (!currentDialog.isShowing() && context instanceof Activity && !((Activity) context).isFinishing()) {
            currentDialog.show();
        }
    }

    /**
     * Opcodes for updateListPriority; any other value falls to its default case and changes
     * nothing.
     */
    public static final int SHORTCUT_OP_UPDATE = 3;
    public static final int SHORTCUT_OP_ADD = 1;
    public static final int SHORTCUT_OP_REMOVE = 2;

    /**
     * Removal with no list to update: with a null adapter and list, updateData does nothing and
     * the last-app check falls back to querying InitialData.
     */
    public static void clickRemove(Context context, AppLaunchInfo appInfo) {
        clickRemove(context, null, null, appInfo);
    }

    /**
     * Performs the removal. adapter and apps are optional, but both must be non-null for the
     * visible list to change.
     */
    public static void clickRemove(Context context, AppListAdapter adapter,
                                   List<AppLaunchInfo> apps, AppLaunchInfo appInfo) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The game id doubles as the notification id, so it must parse as an int; otherwise
        // parseInt throws before anything is removed.
        manager.cancel(Integer.parseInt(appInfo.getGameId()));

        AppManager.INSTANCE.removeApp(context, appInfo);
        // arm64 apps are uninstalled by the companion package, so this branch skips the local
        // uninstall, file cleanup and priority update below.
        if (appInfo.isArm64()) {
            GameStorageManager.getInstance().removeFromAppListFile(appInfo.getAppPackageName(), appInfo.getUid(), true);
            updateData(context, adapter, apps, appInfo);
            Intent intent = new Intent();
            // Starts an activity in the "<package>.b64" companion with type 3 and the app's path,
            // package and uid; if the companion is missing, the launch error is swallowed and the
            // removal still goes on.
            intent.setComponent(new ComponentName(context.getPackageName() + ".b64",
                    "com.galtenor.kxqp.sdk.PermissionRequestActivity"));
            intent.setPackage(context.getPackageName() + ".b64");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type", 3);
            intent.putExtra("path", appInfo.getPath());
            intent.putExtra("pkg", appInfo.getAppPackageName());
            intent.putExtra("uid", appInfo.getUid());
            try {
                context.startActivity(intent);
            } catch (Exception e) {
            }
            // This check looks up the shortcut by the bare app name, while delShortcut builds its
            // own name from the uid.
            if (ShortcutHelper.isAddShortCut(context, appInfo.getAppName())) {
                delShortcut(context, appInfo);
            }
            //删除app后通知列表重新查询
            Intent refreshIntent = new Intent(context.getPackageName() + ".action.dlist");
            // Tells receivers of ".action.dlist" in this package to query their lists again.
            refreshIntent.putExtra("type", GameStorageManager.RESULT_TYPE_QUERY_DONE);
            refreshIntent.setPackage(context.getPackageName());
            context.sendBroadcast(refreshIntent);
            return;
        }

        // Updates the list before the uninstall, so by the last-app check below the app is already
        // gone from apps whenever both adapter and apps were given.
        updateData(context, adapter, apps, appInfo);
        GameStorageManager gameStorageManager = GameStorageManager.getInstance();
        // 0x10000 is the default uninstall flag and is only cleared in the single-user case below.
        int uninstallFlags = 0x10000;
        // For apps saved under the GP apk path, or matched by the config limit, counts the virtual
        // users that still have the package installed.
        if (ObbUtil.INSTANCE.isGpApkSavePath(context, appInfo.getPath())||ObbUtil.INSTANCE.configLimit(context,appInfo.getAppPackageName())) {
            int count = 0;
            for (Integer integer : VirtualSpaceManager.getInstance().getAllVirtualUsers()) {
                if(VirtualSpaceManager.getInstance().getPackageInfo(integer,appInfo.getAppPackageName(),PackageManager.GET_META_DATA)!=null){
                    count++;
                }
                // Two matches are enough to decide, so the scan stops there.
                if(count == 2){
                    break;
                }
            }
            //只在一个虚拟用户中安装时不带该标志
            uninstallFlags = count != 1 ? 0x10000 : 0;
        }
        // Example: installed for users 0 and 3 gives count 2 and flag 0x10000; installed only for
        // user 0 gives count 1 and flag 0; no user found gives count 0 and flag 0x10000.
        PlatSdk.getInstance().uninstallApp(context, appInfo.getAppPackageName(), uninstallFlags, appInfo.getUid());
        gameStorageManager.removeFromAppListFile(appInfo.getGameId(), appInfo.getAppPackageName(), appInfo.getUid());
        // GP apk paths and ordinary paths only lose the plugin cache, while inner-app paths also
        // lose config, partial download and the main file through removeGameRes.
        if (ObbUtil.INSTANCE.isGpApkSavePath(context, appInfo.getPath())) {
            removeGameCache(context, appInfo);
        } else if (InnerAppUtil.isInnerAppPath(appInfo.getPath())) {
            removeGameRes(context, appInfo);
        } else {
            removeGameCache(context, appInfo);
        }
        //判断最后一个app是否被删除了
        if (adapter instanceof CustomGridView.CustomAdapter) {
            // With no list given, asks InitialData for the remaining downloaded apps of this uid;
            // an empty result means the virtual user is no longer needed.
            List<AppLaunchInfo> appLaunchInfos = null;
            if (apps == null) {
                appLaunchInfos = InitialData.getInstance(context).getMDownloadedAppList(-1, appInfo.getUid());
            }else {
                appLaunchInfos = apps;
            }
            if (appLaunchInfos.isEmpty()) {
                // The virtual user is deleted on the serial app thread, so this call may return
                // before it is gone; the fake device info for that uid is cleared right away.
                ThreadPool.serialApp(() -> VirtualSpaceManager.getInstance().deleteVirtualUser(appInfo.getUid()));
                FakeDeviceInfoUtil.clearCurrFakeDeviceInfo(context, appInfo.getUid());
            }
        }
        // Both shortcut removals run, each under its own name and existence check; see delShortcut
        // and removeShortcut.
        delShortcut(context, appInfo);

        removeShortcut(context, appInfo);
        // The game id is passed as the list key, so priority entries are keyed by game id rather
        // than by app name.
        updateListPriority(context, appInfo.getGameId(), SHORTCUT_OP_REMOVE);

        Log.d(TAG, "showUninstallDialog, appInfo.getFlag()=" + appInfo.getFlag());
        // When the removal was started from a shortcut activity, that activity closes, since the
        // app it launches is gone.
        if (context instanceof ShortCutActivity) {
            ((ShortCutActivity) context).finish();
        }
    }

    /**
     * Removes the app from the shown list and refreshes it; does nothing unless both adapter and
     * apps are non-null.
     */
    private static void updateData(Context context,
            AppListAdapter adapter, List<AppLaunchInfo> apps, AppLaunchInfo appInfo) {
        if (adapter != null && apps != null) {
            apps.remove(appInfo);
            adapter.notifyData();
            // When a non-private shortcut grid becomes empty, it fetches recommended apps into the
            // static recommendation list and redraws the grid inside the callback.
            if (apps.isEmpty()
                    && adapter instanceof AppShortcutGridAdapter
                    && !((AppShortcutGridAdapter) adapter).isPrivate ) {
                RecommendUtil.getRecommendAppInfoList(context, apps, launchInfos -> {
                    AppShortcutGridAdapter.setRecommendAppInfoList(launchInfos);
                    adapter.notifyDataSetChanged();
                    return null;
                });
            }
            // The data-change listener is optional and is notified after the list itself has been
            // refreshed.
            DataChangeListener dataChangeListener = adapter.getDataChangeListener();
            Log.v(TAG, "uninstallApp :" + (dataChangeListener!= null));
            if (dataChangeListener != null){
                dataChangeListener.onDataChanged();
            }
        }
    }

    /**
     * Deletes "<user data>/gameplugins/[uid/]package"; uid 0 has no uid segment, so uid 2 with
     * com.x gives ".../gameplugins/2/com.x" and uid 0 gives ".../gameplugins/com.x".
     */
    public static void removeGameCache(Context context, AppLaunchInfo appInfo) {
        File dex = new File(CommonUtil.getUserDataPath(context) + "/gameplugins/"
                + (appInfo.getUid() > 0 ? appInfo.getUid() + "/" : "") + appInfo.getAppPackageName());
        if (dex.exists()) {
            Log.d(TAG, "removeGameRes dex exists");
            deleteAll(dex);
        }
    }

    /**
     * Accepts either a single file or a directory; a directory is emptied first, because
     * File.delete only removes empty directories.
     */
    public static void deleteAll(File item) {
        // Returns at once. The whole walk runs in one task on the io pool.
        ThreadPool.io(() -> {
            if (item.isFile()) {
                item.delete();
            } else {
                // listFiles returns null on an I/O error or when the path is no longer a
                // directory; the children are then skipped and the final delete fails quietly.
                File[] files = item.listFiles();
                if (files != null) {
                    for (File file : files) {
                        deleteTree(file);
                    }
                }
                item.delete();
            }
        });

    }

    /**
     * Depth-first, children before parent, so each directory is empty by the time it is deleted;
     * delete results are ignored.
     */
    private static void deleteTree(File item) {
        File[] files = item.isFile() ? null : item.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteTree(file);
            }
        }
        item.delete();
    }

    /**
     * Removes the resource files of an app: its config, any partial ".dload" download, the main
     * file of an inner app, and its plugin cache.
     */
    public static void removeGameRes(Context context, AppLaunchInfo appInfo) {
        String path = appInfo.getPath();
        String root = CommonUtil.getUserDataPath(context) + GameStorageManager.getInstance().getRootDirName();
        // Paths under "/data/" use the game_res tree in internal user data; any other path uses a
        // hidden "." copy of the root directory on external storage.
        String gameRoot = path.startsWith("/data/") ? root + "/game_res/3rd/" :
                (Environment.getExternalStorageDirectory().toString() + "/." + GameStorageManager.getInstance().getRootDirName() + "/game_res/3rd/");
        File cfg = new File(gameRoot + "config/" + appInfo.getAppPackageName() + ".cfg");
        LogUtil.d(TAG, "removeGameRes cfg path:" + cfg);
        if (cfg.exists()) {
            LogUtil.d(TAG, "removeGameRes cfg exists");
            cfg.delete();
        }
        // A partial download sits next to the app path with ".dload" appended.
        File apkFile = new File(path + ".dload");
        if (apkFile.exists()) {
            LogUtil.d(TAG, "removeGameRes apk dload exists");
            apkFile.delete();
        }
        // Only inner-app paths have their main program file deleted; for other paths the file at
        // path itself is left.
        if (InnerAppUtil.isInnerAppPath(path)) {
            File innerAppFile = new File(path);
            if (innerAppFile.exists()) {
                innerAppFile.delete();//删除内置应用的主程序
            }
        }
        // Same plugin cache path as removeGameCache, and it is deleted in the background the same
        // way.
        File dex = new File(CommonUtil.getUserDataPath(context) + "/gameplugins/"
                + (appInfo.getUid() > 0 ? appInfo.getUid() + "/" : "") + appInfo.getAppPackageName());
        LogUtil.d(TAG, "removeGameRes dex path:" + dex);
        if (dex.exists()) {
            LogUtil.d(TAG, "removeGameRes dex exists");
            deleteAll(dex);
        }
    }

    //删除
    public static void delShortcut(Context context, AppLaunchInfo appInfo) {
        // Shortcut name: uid 0 gets the app name plus the "mate" string, any other uid gets the
        // name, a space and uid + 1, so uid 2 for "Foo" gives "Foo 3".
        String shortcutName = "";
        if (appInfo.getUid() == 0) {

            shortcutName = appInfo.getAppName() + context.getString(R.string.mate);
        } else {
            shortcutName = appInfo.getAppName() + " " + (appInfo.getUid() + 1);
        }

        // Sends the uninstall broadcast only if a shortcut with that exact name is recorded.
        boolean addShortCut = ShortcutHelper.isAddShortCut(context, shortcutName);
        Log.d(TAG, "addShortCut = " + addShortCut);
        if (addShortCut) {
            try {
                // Uses the launcher's legacy uninstall-shortcut broadcast; the launcher matches
                // the shortcut by its name and intent.
                Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
                shortcut.putExtra("android.intent.extra.shortcut.NAME", shortcutName);
                shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // Rebuilds the same launch intent, with the same extras, that ShortCutActivity
                // receives, so it matches the intent the shortcut was created with.
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                intent.putExtra("gameid", appInfo.getGameId());
                intent.putExtra("savePath", appInfo.getPath());
                intent.putExtra("gamelib", appInfo.getAppPackageName());
                intent.putExtra("flag", appInfo.getFlag());
                intent.putExtra("user", appInfo.getUid());
                intent.setClass(context, ShortCutActivity.class);
                shortcut.putExtra("android.intent.extra.shortcut.INTENT", intent);
                context.sendBroadcast(shortcut);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the same uid-based name as delShortcut, but the existence check uses the bare app
     * name, and the embedded intent has no extras.
     */
    private static void removeShortcut(Context context, AppLaunchInfo appInfo) {
        String shortcutName = "";
        if (appInfo.getUid() == 0) {
            shortcutName = appInfo.getAppName() + context.getString(R.string.mate);
        } else {
            shortcutName = appInfo.getAppName() + " " + (appInfo.getUid() + 1);
        }
        // Since the check and the name differ, this can send a broadcast for a name that was never
        // recorded; broadcast errors are swallowed.
        boolean addShortCut = ShortcutHelper.isAddShortCut(context, appInfo.getAppName());
        Log.d(TAG, "addShortCut = " + addShortCut);
        if (addShortCut) {
            try {
                Log.d("launch", "removeShortcut:" + shortcutName);
                Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
                shortcut.putExtra("android.intent.extra.shortcut.NAME", (shortcutName));
                shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                intent.setClass(context, ShortCutActivity.class);
                shortcut.putExtra("android.intent.extra.shortcut.INTENT", intent);
                context.sendBroadcast(shortcut);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Edits the stored priority list for one key: ADD moves it to the front with flag 1, REMOVE
     * drops it and renumbers the others from 0, UPDATE clears its flag. A null or empty key
     * changes nothing.
     */
    public static void updateListPriority(Context context, String appName, int opcode) {
        String shortcutGameListKeys = "pref_key_shortcut_game_list_priority";
        //添加时 将本app放在首要位
        //删除时 删除本app, 然后按优先级从低到高重新编号
        //更新时 清除本app的标记
        if (appName == null || appName.length() == 0) return;
        // Every case writes with commit, so the new string is on disk when the method returns.
        SharedPreferences sp = context.getSharedPreferences("shortcutinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        switch (opcode) {
            case SHORTCUT_OP_ADD: {
                String updateApps;
                String namePriority = sp.getString(shortcutGameListKeys, null);
                // One extra slot is kept because slot 0 is reserved for the added entry.
                String[] appPriorityList = new String[1];
                StringBuilder sb = new StringBuilder();
                if (namePriority != null && namePriority.length() > 0) {
                    String[] appInfoList = namePriority.split(";");
                    appPriorityList = new String[appInfoList.length + 1];
                    //把所有名称后移，把新名称放在第一位
                    int index = 1;
                    // Each pass picks the remaining entry with the lowest priority and gives it
                    // the next position from 1 up. Example: stored "a:0:1;b:1:0" with key "c"
                    // gives "c:0:1;a:1:1;b:2:0".
                    for (int i = 1; i < appInfoList.length + 1; i++) {

                        int nSelect = -1;
                        int min = 999;
                        String selectName = null;
                        for (int j = 0; j < appInfoList.length; j++) {
                            if (appInfoList[j].length() > 0) {
                                String name[] = appInfoList[j].split(":");
                                if (name.length == 3) {
                                    // Reaching the key's own entry blanks it and ends this pass,
                                    // keeping whatever lowest entry was found before it. Example:
                                    // key "a" with "a:0:1;b:1:0" drops the old "a" and gives
                                    // "a:0:1;b:1:0".
                                    if (name[0].equals(appName)) {
                                        String tmpName = appInfoList[j];
                                        appInfoList[j] = "";//已经找到，重置为空
                                        break;//跳出循环
                                    } else {
                                        // The middle field must be an integer, or parseInt throws
                                        // and nothing is written; priorities of 999 or more are
                                        // never picked, so they drop out of the list.
                                        int value = Integer.parseInt(name[1]);
                                        if (value < min) {
                                            min = value;
                                            selectName = name[0] + ":" + index + ":" + name[2];
                                            nSelect = j;
                                        }
                                    }
                                }
                            }
                        }
                        // The chosen entry is blanked so later passes skip it; a pass that finds
                        // nothing leaves a null slot, which the join below skips.
                        if (selectName != null && selectName.length() > 0) {
                            appPriorityList[index] = selectName;
                            if (nSelect >= 0) {
                                appInfoList[nSelect] = "";//置为空
                            }
                            index++;
                        }

                    }
                }
                // The added key always comes first, with priority 0 and flag 1, even when the
                // stored list was empty.
                appPriorityList[0] = appName + ":" + 0 + ":" + 1;
                // Joins the non-empty slots with ';' in slot order, which is now priority order.
                for (String item : appPriorityList) {
                    if (item == null || item.length() <= 0) continue;
                    if (sb.length() > 0) {
                        sb.append(";");
                    }
                    sb.append(item);
                }
                updateApps = sb.toString();

                editor.putString(shortcutGameListKeys, updateApps);

                Log.d(TAG, "opcode=" + opcode + ", updateApps = " + updateApps);
                editor.commit();
                break;
            }
            // Same lowest-first selection as ADD, but positions start at 0 and no slot is
            // reserved, so the remaining entries are numbered 0, 1, 2 and so on.
            case SHORTCUT_OP_REMOVE: {
                String updateApps;
                String namePriority = sp.getString(shortcutGameListKeys, null);
                String[] appPriorityList = new String[1];
                StringBuilder sb = new StringBuilder();

                if (namePriority != null && namePriority.length() > 0) {
                    String[] appInfoList = namePriority.split(";");
                    // Sized one larger than needed, the same as ADD; the unused slots stay null
                    // and are skipped.
                    appPriorityList = new String[appInfoList.length + 1];

                    //把排列的名字按优先级重新置对位
                    int index = 0;
                    for (int i = 0; i < appInfoList.length; i++) {

                        int nSelect = -1;
                        int min = 999;
                        String selectName = null;
                        for (int j = 0; j < appInfoList.length; j++) {
                            if (appInfoList[j].length() > 0) {
                                String arr[] = appInfoList[j].split(":");
                                if (arr.length == 3) {
                                    // The removed key is blanked when it is reached. Example:
                                    // "c:0:1;a:1:1;b:2:0" without "a" becomes "c:0:1;b:1:0".
                                    if (arr[0].equals(appName)) {
                                        String tmpName = appInfoList[j];
                                        appInfoList[j] = "";//已经找到，重置为空
                                        break;//跳出循环
                                    } else {
                                        int value = Integer.parseInt(arr[1]);
                                        if (value < min) {
                                            //最低的
                                            min = value;
                                            // The entry keeps its name and flag and takes the next
                                            // free position as its new priority.
                                            selectName = arr[0] + ":" + index + ":" + arr[2];
                                            nSelect = j;
                                        }
                                    }
                                }
                            }
                        }
                        if (selectName != null && selectName.length() > 0) {
                            appPriorityList[index] = selectName;
                            if (nSelect >= 0) {
                                appInfoList[nSelect] = "";
                            }
                            index++;
                        }
                    }
                }
                // If no list was stored, only nulls remain and an empty string is written.
                for (String item : appPriorityList) {
                    if (item == null || item.length() <= 0) continue;
                    if (sb.length() > 0) {
                        sb.append(";");
                    }
                    sb.append(item);
                }
                updateApps = sb.toString();

                editor.putString(shortcutGameListKeys, updateApps);

                Log.d(TAG, "opcode=" + opcode + ", updateApps = " + updateApps);

                editor.commit();
                break;
            }
            // Clears the flag of the key's entry and writes back only when that flag was "1";
            // otherwise the stored string is left as it was.
            case SHORTCUT_OP_UPDATE: {
                String namePriority = sp.getString(shortcutGameListKeys, null);
                String[] appPriorityList = null;
                StringBuilder sb = new StringBuilder();
                boolean changed = false;
                if (namePriority != null && namePriority.length() > 0) {

                    String[] appInfoList = namePriority.split(";");
                    // Slots keep the original order; entries that do not split into exactly three
                    // fields stay null and are lost when a change is written.
                    appPriorityList = new String[appInfoList.length];
                    for (int i = 0; i < appInfoList.length; i++) {
                        if (appInfoList[i].length() > 0) {
                            String name[] = appInfoList[i].split(":");
                            if (name.length == 3) {
                                // Every entry with this name is set to flag 0, and changed is set
                                // if any of them had flag 1.
                                if (name[0].equals(appName)) {
                                    if ("1".equals(name[2])) {
                                        changed = true;
                                    }
                                    //清除本app的标记
                                    appInfoList[i] = name[0] + ":" + name[1] + ":0";
                                }
                                appPriorityList[i] = appInfoList[i];
                            }
                        }
                    }
                }

                // With no stored list, changed stays false, so the null appPriorityList is never
                // iterated.
                if (changed) {
                    for (String item : appPriorityList) {
                        if (item == null || item.length() <= 0) continue;
                        if (sb.length() > 0) {
                            sb.append(";");
                        }
                        sb.append(item);
                    }

                    editor.putString(shortcutGameListKeys, sb.toString());
                    editor.commit();
                }
                break;
            }
            default:
                break;
        }

    }

}
