/*
 * Removes a cloned app from the host app's list and storage, either after a confirmation dialog or
 * directly through uninstall or uninstallApp. Apps flagged arm64 are marked removed and handed to
 * an activity in the package named after the host package plus ".b64", and their cleanup ends
 * there. All other apps are removed through the list, lock and file helpers, and their shortcuts
 * are uninstalled. Their entry is also dropped from the semicolon-separated priority string in the
 * "shortcutinfo" preferences, which updateShortcutPriority rewrites. The adapter refresh only runs
 * when a caller passes an adapter, so the plain uninstall path changes no UI.
 */
package com.ads.vip;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.core.AppListManager;
import com.app.core.AppLockService;
import com.app.core.ShortcutUtil;
import com.app.main.AppInfo;
import com.app.core.main.AppInfoManager;
import com.app.main.AppListAdapter;
import com.app.main.AppShortcutGridAdapter;
import com.app.main.DataChangeListener;
import com.app.core.main.EventTracker;
import com.app.core.main.RunningAppManager;
import com.app.core.res.AppResources;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.InnerAppUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.RecommendAppInfoUtil;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.ThreadPoolManager;
import com.galtenor.kxqp.util.UserSpaceUtil;

import java.io.File;
import java.util.List;

public class AppDeleteUtil {

    /**
     * Builds a full-screen dialog with a transparent root, sized to the display's width and
     * height, and wires the confirm, cancel and back-key handlers. It only shows the dialog when
     * the context is an Activity that is not finishing; with any other context nothing is
     * displayed.
     */
    public static void showDeleteDialog(@NonNull final Context context,@NonNull final AppListAdapter mAdapter,
                             @NonNull final List<AppInfo> appInfoList,@NonNull final AppInfo appInfoTemp) {
        Dialog dialog = new Dialog(context, AppResources.style.pay_custom_dialog_theme);
        ViewGroup dialogLayout = (ViewGroup) ResourceUtil.inflateLayout(context, AppResources.layout.ly_deleapp_dialog);
        dialog.setContentView(dialogLayout);
        dialogLayout.findViewById(AppResources.id.ll_dialog).setBackgroundResource(AppResources.drawable.dr_border_dialog);
        // Confirm and cancel each dismiss the dialog themselves, so the buttons need no shared
        // dismiss logic.
        dialogLayout.findViewById(AppResources.id.bt_sure).setOnClickListener(view -> {
            onConfirmDelete(dialog,context,mAdapter,appInfoList,appInfoTemp,view);
        });
        dialogLayout.findViewById(AppResources.id.bt_cancel).setOnClickListener(view -> {
            onCancelDelete(dialog,context,view);
        });

        // A zero color is fully transparent, so only the bordered inner layout set above is
        // visible over the full-screen window.
        dialogLayout.setBackgroundColor(0);
        dialog.setOnKeyListener((dialog1,keyCode,event) -> onDialogKey(dialog,dialog1,keyCode,event));
        Window window = dialog.getWindow();
        if(window!=null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            WindowManager windowManager = (WindowManager) dialogLayout.getContext().getSystemService(Context.WINDOW_SERVICE);
            int widthPixels = windowManager.getDefaultDisplay().getWidth();
            int heightPixels = windowManager.getDefaultDisplay().getHeight();
            params.width = widthPixels;
            params.height = heightPixels;
            window.setAttributes(params);
        }
        if(!dialog.isShowing()) {
            if(context instanceof Activity) {
                if(!((Activity)context).isFinishing()) {
                    dialog.show();
                }
            }
        }
    }
    /**
     * Dismisses the dialog before uninstalling, because uninstallApp may finish a ShortCutActivity
     * context and the dialog would otherwise outlive its window. It then records the package in
     * preferences and reports the event with action 2.
     */
    private static void onConfirmDelete(Dialog dialog,Context context,AppListAdapter mAdapter,List<AppInfo> appInfoList,AppInfo appInfoTemp,View view) {
        if(dialog.isShowing()) dialog.dismiss();
        uninstallApp(context, mAdapter, appInfoList, appInfoTemp);
        SharedPreferences sp = context.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
        // Packages accumulate in one string joined by " :"; for example, after deleting "a" and
        // then "b" the value is "a :b", and the first entry gets no separator because the stored
        // value starts empty.
        String deleStr = sp.getString("delepak", "");
        if (!TextUtils.isEmpty(deleStr)) {
            deleStr += " :";
        }
        sp.edit().putString("delepak", deleStr + appInfoTemp.getAppPackageName()).apply();
        EventTracker.getInstance().newEvent().setName("删除应用").setEventId(93000).setType(5).setAction(2).build().report(context);
    }
    /**
     * Reports the same event id as confirm but with action 3, so the two outcomes can be told
     * apart.
     */
    private static void onCancelDelete(Dialog dialog,Context context,View view) {
        if(dialog.isShowing()) dialog.dismiss();
        EventTracker.getInstance().newEvent().setName("删除应用").setEventId(93000).setType(5).setAction(3).build().report(context);
    }
    /**
     * Consumes the back key after dismissing, so the dialog closes without the key reaching the
     * activity. Returning false for every other key leaves the default dialog handling in place.
     */
    private static boolean onDialogKey(Dialog dialog,DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(dialog.isShowing()) dialog.dismiss();
            return true;
        } else {
            return false;
        }
    }
    /**
     * 仅卸载应用
     * @param context 上下文
     * @param appInfoTemp 触发删除的app
     */
    public static void uninstall(@NonNull Context context, @NonNull AppInfo appInfoTemp) {
        // Passes null for the adapter and list, so removeFromList returns at once and only the
        // data, file and shortcut cleanup runs.
        uninstallApp(context, null, null, appInfoTemp);
    }

    /**
     * 删除app
     * @param context 上下文
     * @param mAdapter 可以传空
     * @param appInfoList 可以传空
     * @param appInfoTemp 触发删除的app
     */
    public static void uninstallApp(@NonNull final Context context, @Nullable final AppListAdapter mAdapter, @Nullable final List<AppInfo> appInfoList, @NonNull final AppInfo appInfoTemp) {
        // The notification id is the game id parsed as an int, so a game id that is not a decimal
        // integer throws NumberFormatException before anything is removed.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(Integer.parseInt(appInfoTemp.getGameId()));
        AppInfoManager.getInstance().remove(context, appInfoTemp);
        // The arm64 branch does its own cleanup and returns early. It skips the lock, file and
        // priority updates below, and it also skips finishing a ShortCutActivity context.
        if (appInfoTemp.isArm64()) {
            AppListManager.getInstance().setAppRemoved(appInfoTemp.getAppPackageName(), appInfoTemp.getUid(), true);
            removeFromList(context, mAdapter, appInfoList, appInfoTemp);
                Intent fly = new Intent();
                // The explicit component lives in the package named after the host package plus
                // ".b64". Type 3 together with path, pkg and uid tells that activity which app to
                // remove.
                ComponentName componentName = new ComponentName(context.getPackageName() + ".b64", "com.galtenor.kxqp.sdk.PermissionRequestActivity");
                fly.setComponent(componentName);
                fly.setPackage(context.getPackageName() + ".b64");
                fly.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fly.putExtra("type", 3);
                fly.putExtra("path", appInfoTemp.getPath());
                fly.putExtra("pkg", appInfoTemp.getAppPackageName());
                fly.putExtra("uid", appInfoTemp.getUid());
                // Any failure to start the activity is swallowed, so the list removal and shortcut
                // cleanup still go ahead.
                try {
                    context.startActivity(fly);
                } catch (Exception e) {

                }
            //删除快捷方式
            if (ShortcutUtil.hasShortcut(context, appInfoTemp.getAppName())) {
                removeShortcut(context, appInfoTemp);
            }
            // Broadcasts the host-specific ".action.dlist" action with statusPending so that
            // listeners can refresh their list.
            Intent intent32 = new Intent(context.getPackageName() + ".action.dlist");
            intent32.putExtra("type", AppListManager.statusPending);
            context.sendBroadcast(intent32);
            return;
        } else {
            // Updates the adapter first, then clears the lock state (0) and the app's
            // registration, before any files are touched.
            removeFromList(context, mAdapter, appInfoList, appInfoTemp);
            AppListManager appList = AppListManager.getInstance();
            AppLockService lockService = AppLockService.getInstance();
            lockService.setLockState(context, appInfoTemp.getAppPackageName(), 0, appInfoTemp.getUid());
            appList.removeApp(appInfoTemp.getGameId(), appInfoTemp.getAppPackageName(), appInfoTemp.getUid());
            // Inner apps also lose their config, download and package files through removeGameRes;
            // other apps only lose their plugin directory.
            if (InnerAppUtil.isInnerApp(appInfoTemp.getPath())) {
                removeGameRes(context, appInfoTemp);
            } else {
                removeGamePlugin(context, appInfoTemp);
            }

            // Only a drag-grid adapter triggers the empty-space check. A null list is replaced by
            // the app list that InitialData returns for -1 and this uid. When no apps remain,
            // running data for the uid is cleared on the thread pool and the user space is cleared
            // on this thread.
            if (mAdapter instanceof AppDragGrid.DragAdapter) {
                // removeFromList only reassigns its own parameter, so this is the caller's list
                // with appInfoTemp already removed, not a recommendation list.
                List<AppInfo> allMoveInfo = appInfoList;
                if (allMoveInfo == null) {
                    allMoveInfo = InitialData.getInstance(context).getAppList(-1, appInfoTemp.getUid());
                }
                if (allMoveInfo.isEmpty()) {
                    ThreadPoolManager.execute(() -> clearPluginData(appInfoTemp));
                    UserSpaceUtil.clearSpace(context, appInfoTemp.getUid());
                }
            }
            removeShortcut(context, appInfoTemp);
            removeAppShortcut(context, appInfoTemp);
            // Passes the game id as the key, and opcode 2 drops its entry from the priority string
            // and renumbers the rest.
            updateShortcutPriority(context, appInfoTemp.getGameId(), 2);
        }
        Log.d("AdapterForDeleteUtil", "showUninstallDialog, appInfo.getFlag()=" + appInfoTemp.getFlag());
        // Finishing a shortcut-launched screen after the uninstall stops it from showing an app
        // that no longer exists.
        if (context instanceof ShortCutActivity) {//卸载后退出界面
            ((ShortCutActivity) context).finish();
        }
    }

    /**
     * Runs on a ThreadPoolManager thread, so it must not touch views.
     */
    private static void clearPluginData(AppInfo appInfoTemp) {
        RunningAppManager.getInstance().clear(appInfoTemp.getUid());
    }

    /**
     * 去掉该项，然后刷新
     */
    private static void removeFromList(Context context,@Nullable AppListAdapter mAdapter, @Nullable List<AppInfo> appInfoList, AppInfo appInfoTemp) {
        // A null adapter means there is no UI to update, so even a non-null list is left
        // untouched.
        if(mAdapter == null) {
            return;
        }
        if(appInfoList!=null) {
            appInfoList.remove(appInfoTemp);
            // When the last app of a non-private shortcut grid is removed, the emptied list is
            // passed to RecommendAppInfoUtil, and the result is stored as the grid's static
            // recommendation list.
            if(appInfoList.isEmpty() && mAdapter instanceof AppShortcutGridAdapter && !((AppShortcutGridAdapter) mAdapter).isPrivate) {
                appInfoList = RecommendAppInfoUtil.getRecommendList(context, appInfoList);
                AppShortcutGridAdapter.setRecommendAppInfoList(appInfoList);
            }
        }
        // The adapter is notified before the optional listener, so the listener sees the updated
        // adapter data.
        mAdapter.notifyData();
        DataChangeListener listener = mAdapter.getDataChangeListener();
        Log.v("AdapterForDeleteUtil", "uninstallApp :" + (listener != null));
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    //移除游戏插件dex资源
    public static void removeGamePlugin(Context context, AppInfo appInfoTemp) {
        // A uid of 0 keeps the plugin directly under gameplugins; any positive uid adds a
        // subdirectory. For example, uid 2 and package "p" give ".../gameplugins/2/p".
        File dexFile = new File("/data/data/" + context.getPackageName() + "/gameplugins/" + (appInfoTemp.getUid() > 0 ? appInfoTemp.getUid() + "/" : "") + appInfoTemp.getAppPackageName());
        if (dexFile.exists()) {
            Log.d("AdapterForDeleteUtil", "removeGameRes dex exists");
            deleteRecursively(dexFile);
        }
    }

    /**
     * File.delete only removes empty directories, so children are deleted first. listFiles returns
     * null for a path that is missing or unreadable, and then only the delete of the path itself
     * is attempted. Failed deletes are not reported.
     */
    public static void deleteRecursively(File file) {
        if (file.isFile()) {
            file.delete();
        } else {
            //for 循环删除
            //1.获取file 目录下所有文件
            File[] files = file.listFiles();
            if (files != null) {
                for (File file1 : files) {
                    deleteRecursively(file1);
                }
            }
            //4.删除当前目录文件
            file.delete();
        }
    }

    /**
     * An app stored under "/data/" uses the internal root directory for its config. Any other path
     * uses the hidden root directory on external storage, named with a leading dot.
     */
    public static void removeGameRes(Context context, AppInfo appInfoTemp) {
        String path = appInfoTemp.getPath();
        String ins = "/data/data/" + context.getPackageName() + AppListManager.getInstance().getRootDirName();
        if (path.startsWith("/data/")) {
            ins += "/game_res/3rd/";
        } else {
            ins = Environment.getExternalStorageDirectory().toString() + "/." + AppListManager.getInstance().getRootDirName() + "/game_res/3rd/";
        }
        // The config file is named after the package, for example "config/p.cfg" under the chosen
        // game_res/3rd directory.
        File mFile = new File(ins + "config/" + appInfoTemp.getAppPackageName() + ".cfg");
        LogUtil.debug("AdapterForDeleteUtil", "removeGameRes cfg path:" + mFile);
        if (mFile.exists()) {
            LogUtil.debug("AdapterForDeleteUtil", "removeGameRes cfg exists");
            mFile.delete();
        }
        // Removes any partial download that sits next to the package file, named after the path
        // with ".dload" appended.
        mFile = new File(path + ".dload");
        if (mFile.exists()) {
            LogUtil.debug("AdapterForDeleteUtil", "removeGameRes apk dload exists");
            mFile.delete();
        }
        // The package file itself is only deleted for inner apps; uninstallApp only calls this
        // method for those.
        if (InnerAppUtil.isInnerApp(path)) {
            mFile = new File(path);
            if (mFile.exists()) {
                mFile.delete();
            }
        }
        // This is the same plugin location as in removeGamePlugin, so the inner-app path cleans
        // plugins as well.
        mFile = new File("/data/data/" + context.getPackageName() + "/gameplugins/" + (appInfoTemp.getUid() > 0 ? appInfoTemp.getUid() + "/" : "") + appInfoTemp.getAppPackageName());
        LogUtil.debug("AdapterForDeleteUtil", "removeGameRes dex path:" + mFile);
        if (mFile.exists()) {
            LogUtil.debug("AdapterForDeleteUtil", "removeGameRes dex exists");
            deleteRecursively(mFile);
        }
    }

    /**
     * Builds the launcher label that a clone's shortcut carries. Uid 0 appends the "mate" string
     * resource, and uid n appends a space and n+1, so uid 1 becomes "Name 2". The shortcut is only
     * removed if ShortcutUtil finds one with that label.
     */
    public static void removeShortcut(Context context, AppInfo appInfoTemp) {
        String appName;
        if(appInfoTemp.getUid() == 0) {
            appName = appInfoTemp.getAppName() + context.getString(AppResources.string.mate);
        } else {
            appName = appInfoTemp.getAppName() + " " + (appInfoTemp.getUid()+1);
        }
        boolean result = ShortcutUtil.hasShortcut(context,appName);
        Log.d("AdapterForDeleteUtil", "addShortCut = " + result);
        if(result) {
            try {
                // Uses the legacy launcher broadcast for removing shortcuts. The nested intent
                // targets ShortCutActivity and carries the gameid, savePath, gamelib and flag
                // extras. Any exception is swallowed so that uninstalling is not interrupted.
                Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName); //快捷方式的标题
                shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
                shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                shortcutIntent.putExtra("gameid", appInfoTemp.getGameId());
                shortcutIntent.putExtra("savePath", appInfoTemp.getPath());
                shortcutIntent.putExtra("gamelib", appInfoTemp.getAppPackageName());
                shortcutIntent.putExtra("flag", appInfoTemp.getFlag());
                shortcutIntent.setClass(context, ShortCutActivity.class); //快捷方式执行的类名
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);//快捷方式执行的意图
                context.sendBroadcast(shortcut);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the same suffixed label as removeShortcut but checks for a shortcut under the bare
     * app name. Its nested intent carries no extras.
     */
    private static void removeAppShortcut(Context context, AppInfo appInfoTemp) {
        String appName;
        if(appInfoTemp.getUid() == 0) {
            appName = appInfoTemp.getAppName() + context.getString(AppResources.string.mate);
        } else {
            appName = appInfoTemp.getAppName() + " " + (appInfoTemp.getUid()+1);
        }
        boolean result = ShortcutUtil.hasShortcut(context, appInfoTemp.getAppName());
        Log.d("AdapterForDeleteUtil", "addShortCut = " + result);
        if(result) {
            try {
                Log.d("launch", "removeShortcut:" + appName);
                Intent shortcutUninstall = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
                shortcutUninstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName); //快捷方式的标题
                shortcutUninstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
                shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                shortcutIntent.setClass(context, ShortCutActivity.class); //快捷方式执行的类名
                shortcutUninstall.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);//快捷方式执行的意图
                context.sendBroadcast(shortcutUninstall);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Keeps the preference "pref_key_shortcut_game_list_priority" as entries "key:priority:flag"
     * joined by ";". Opcode 1 puts the key first, opcode 2 removes it, and opcode 3 clears its
     * flag. Any other opcode, a null key or an empty key leaves the preference unchanged.
     */
    public static void updateShortcutPriority(Context context, String packageName, int opcode) {
        if (packageName == null || packageName.length() == 0) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences("shortcutinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        switch (opcode) {
            case 1: {//添加，添加进来应用的优先级为0，其余依次排在后面
                String updateApps = "";
                String spGame = pref.getString("pref_key_shortcut_game_list_priority", null);
                StringBuilder sbStrToWrite = new StringBuilder();
                if (spGame != null && spGame.length() > 0) {
                    // Each outer pass picks the remaining entry with the lowest priority number
                    // and renumbers it to the next slot, starting at 1 because slot 0 is kept for
                    // the added key. Entries are blanked once they are used. The entry for the key
                    // being added is blanked so that it is not listed twice.
                    String appStrList[] = spGame.split(";");
                    String[] newAppStrList = new String[appStrList.length + 1];
                    int insertIndex = 1;
                    for (int i = 1; i < appStrList.length + 1; i++) {
                        String strToWrite = null;
                        // Priorities are compared against 999, so an entry with a priority of 999
                        // or more is never picked, and it is left out of the rewritten list.
                        int minChanged = 999;
                        int minIndex = -1;
                        for (int j = 0; j < appStrList.length; j++) {
                            if (appStrList[j].length() > 0) {
                                String[] arrayOfString = appStrList[j].split(":");
                                if (arrayOfString.length == 3) {
                                    if (arrayOfString[0].equals(packageName)) {
                                        String removeStr = appStrList[j];
                                        appStrList[j] = "";
                                        break;
                                    }
                                    // A priority field that is not an integer throws
                                    // NumberFormatException. Entries that do not have exactly
                                    // three fields are skipped and dropped from the result.
                                    if (Integer.parseInt(arrayOfString[1]) < minChanged) {
                                        strToWrite = arrayOfString[0] + ":" + insertIndex + ":" + arrayOfString[2];
                                        minChanged = Integer.parseInt(arrayOfString[1]);
                                        minIndex = j;
                                    }
                                }
                            }
                        }
                        if (strToWrite != null && strToWrite.length() > 0) {
                            newAppStrList[insertIndex++] = strToWrite;
                            if (minIndex >= 0) {
                                appStrList[minIndex] = "";
                            }
                        }
                    }
                    // Worked example: with "a:0:1;b:1:1" stored, adding "c" gives
                    // "c:0:1;a:1:1;b:2:1".
                    newAppStrList[0] = packageName + ":0:1";
                    for (String str : newAppStrList) {
                        if (str != null && str.length() > 0) {
                            if (sbStrToWrite.length() > 0)
                                sbStrToWrite.append(";");
                            sbStrToWrite.append(str);
                        }
                    }
                } else {
                    sbStrToWrite.append(packageName + ":0:1");
                }
                editor.putString("pref_key_shortcut_game_list_priority", sbStrToWrite.toString());

                updateApps = sbStrToWrite.toString();
                Log.d("AdapterForDeleteUtil", "opcode=" + opcode + ", updateApps = " + updateApps);
                // commit writes synchronously, so the new order is stored before the method
                // returns.
                editor.commit();
                break;
            }
            // Does the same selection as opcode 1 but numbers from 0 and reserves no slot. Worked
            // example: deleting "b" from "a:0:1;b:1:1;c:2:1" gives "a:0:1;c:1:1".
            case 2: {//删除该应用，其余按优先级重新排序
                String updateApps = "";
                String spGame = pref.getString("pref_key_shortcut_game_list_priority", null);
                StringBuilder sbStrToWrite = new StringBuilder();
                // When nothing is stored, an empty string is still written.
                if (spGame != null && spGame.length() > 0) {
                    String appStrList[] = spGame.split(";");
                    String[] newAppStrList = new String[appStrList.length + 1];
                    int insertIndex = 0;
                    for (int i = 0; i < appStrList.length; i++) {
                        String strToWrite = null;
                        int minChanged = 999;
                        int minIndex = -1;
                        for (int j = 0; j < appStrList.length; j++) {
                            if (appStrList[j].length() > 0) {
                                String[] arrayOfString = appStrList[j].split(":");
                                if (arrayOfString.length == 3) {
                                    if (arrayOfString[0].equals(packageName)) {
                                        String removeStr = appStrList[j];
                                        appStrList[j] = "";
                                        break;
                                    }
                                    if (Integer.parseInt(arrayOfString[1]) < minChanged) {
                                        strToWrite = arrayOfString[0] + ":" + insertIndex + ":" + arrayOfString[2];
                                        minChanged = Integer.parseInt(arrayOfString[1]);
                                        minIndex = j;
                                    }
                                }
                            }
                        }
                        if (strToWrite != null && strToWrite.length() > 0) {
                            newAppStrList[insertIndex++] = strToWrite;
                            if (minIndex >= 0) {
                                appStrList[minIndex] = "";
                            }
                        }
                    }
                    for (String str : newAppStrList) {
                        if (str != null && str.length() > 0) {
                            if (sbStrToWrite.length() > 0)
                                sbStrToWrite.append(";");
                            sbStrToWrite.append(str);
                        }
                    }
                }
                editor.putString("pref_key_shortcut_game_list_priority", sbStrToWrite.toString());

                updateApps = sbStrToWrite.toString();
                Log.d("AdapterForDeleteUtil", "opcode=" + opcode + ", updateApps = " + updateApps);
                editor.commit();
                break;
            }
            // Sets the third field of the matching entry to 0 and keeps its priority. The string
            // is only rewritten when that entry had the flag "1", so calling this again, or
            // calling it for an absent key, writes nothing.
            case 3: {//将该应用的标志位改为0
                String spGame = pref.getString("pref_key_shortcut_game_list_priority", null);
                StringBuilder sbStrToWrite = new StringBuilder();
                boolean contains = false;
                if (spGame != null && spGame.length() > 0) {
                    String appStrList[] = spGame.split(";");
                    String[] newAppStrList = new String[appStrList.length];
                    for (int i = 0; i < appStrList.length; i++) {
                        if (appStrList[i].length() > 0) {
                            String[] arrayOfString = appStrList[i].split(":");
                            if (arrayOfString.length == 3) {
                                if (arrayOfString[0].equals(packageName)) {
                                    if ("1".equals(arrayOfString[2])) {
                                        contains = true;
                                    }
                                    appStrList[i] = arrayOfString[0] + ":" + arrayOfString[1] + ":0";
                                }
                                // Only entries with three fields are copied, so other entries are
                                // dropped whenever a rewrite happens.
                                newAppStrList[i] = appStrList[i];
                            }
                        }
                    }
                    if (contains) {
                        for (String str : newAppStrList) {
                            if (str != null && str.length() > 0) {
                                if (sbStrToWrite.length() > 0)
                                    sbStrToWrite.append(";");
                                sbStrToWrite.append(str);
                            }
                        }
                        editor.putString("pref_key_shortcut_game_list_priority", sbStrToWrite.toString());
                        editor.commit();
                    }
                }
                break;
            }
        }
    }
}
