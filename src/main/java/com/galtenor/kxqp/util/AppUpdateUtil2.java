/*
 * Keeps an app's stored save path usable and tells the rest of this app when it changes.
 * formPathLegal hands inner, jar or still-installed paths to InnerAppUtil, and otherwise calls
 * saveAndRemake, which regenerates a missing path, records it and reinstalls from it. A changed
 * path goes out as a broadcast limited to this package. updateSavePath reads that broadcast's
 * extras back and copies the path into matching AppInfo entries of the adapter list or of one grid
 * page.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.app.core.AppListDataManager;
import com.galtenor.kxqp.core.PlatformSdk;
import com.app.main.AppInfo;
import com.app.main.AppShortcutGridAdapter;
import com.ads.vip.DragGridView;
import com.ads.vip.GridViewContainerLayout;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUpdateUtil2 {

    public static String formPathLegal(Context context, int appType, String pkgName, String savePath) {
        LogUtil.logDebug("AppUpdateUtil", "formPathLegal: uid = " + appType + " pkg = " + pkgName + " path = " + savePath);
        String path = null;
        // Either check sends the path to InnerAppUtil; only when both fail is it rebuilt and the
        // app reinstalled.
        if (InnerAppUtil.isInnerOrJarPath(savePath) || InnerAppUtil.isInstalledAppPathValid(appType, pkgName)) {
            path = InnerAppUtil.formPathLegal(context, appType, pkgName, savePath);
        } else {
            path = saveAndRemake(context, appType, pkgName, savePath);
        }
        // TextUtils.equals treats two nulls as equal, so a path that stays null sends nothing,
        // while null to non-null does broadcast.
        if (!TextUtils.equals(savePath, path)) {
            LogUtil.logDebug("AppUpdateUtil", "formPathLegal: path change = " + path);
            sendSavePathBroadcast(context, appType, pkgName, path);
        }
        return path;
    }

    // 路径为空或文件不存在时，重新生成路径并重新安装
    public static String saveAndRemake(Context context, int appType, String pkgName, String savePath) {
        // An existing file keeps its path and nothing is written or reinstalled; only a null,
        // empty or missing path is rebuilt.
        if (savePath == null || savePath.isEmpty() || !new File(savePath).exists()) {
            savePath = CommonDataUtil.getPkgPath(context, pkgName);
            AppListDataManager dataManager = AppListDataManager.getInstance().init(context);

            //更新路径
            Map<String, String> update = new HashMap<>();
            update.put("savepath", savePath);
            dataManager.editAppListDetail4("", pkgName,
                    update, dataManager.getAppListFile(appType));

            //重新安装
            int ret = PlatformSdk.getInstance().installAppCacheWithCheck(context, savePath, false, appType, false);
            // The install result is only logged; the new path is already stored and is returned
            // whatever ret holds.
            LogUtil.logDebug("AppUpdateUtil", "saveAndRemake: ret = " + ret);

        }
        return savePath;
    }

    private static void sendSavePathBroadcast(Context context, int userId, String gamePkg, String savePath) {
        LogUtil.logDebug("AppUpdateUtil", "sendBroadcastToUpdateAppSavePath: ");
        // setPackage keeps delivery inside this app; the uid, pkg and savePath extras are the keys
        // updateSavePath reads.
        String action = context.getPackageName() + ".action.update.app_save_path";
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("uid", userId);
        intent.putExtra("pkg", gamePkg);
        intent.putExtra("savePath", savePath);
        context.sendBroadcast(intent);
    }

    public static void updateSavePath(Intent intent, AppShortcutGridAdapter adapter) {
        updateSavePath(intent, adapter, null);
    }

    public static void updateSavePath(Intent intent, AppShortcutGridAdapter adapter, GridViewContainerLayout gridViewContainerLayout) {
        LogUtil.logDebug("AppUpdateUtil", "updateSavePath: ");
        if (intent == null) {
            return;
        }
        int userId = intent.getIntExtra("uid", -1);
        String gamePkg = intent.getStringExtra("pkg");
        String savePath = intent.getStringExtra("savePath");

        // uid 0 targets the adapter's list and any other uid picks grid page uid - 1, so uid 2
        // updates page 1; the two-argument overload passes no container, so non-zero uids change
        // nothing.
        if (userId == 0) {
            if (adapter != null) {
                updateSavePathInList(gamePkg, savePath, adapter.getAppInfoList());
            }

        } else {
            if (gridViewContainerLayout != null) {
                DragGridView gridView = gridViewContainerLayout.getGridViewAt(userId - 1);
                if (gridView != null) {
                    updateSavePathInList(gamePkg, savePath, gridView.getList());
                }
            }
        }
    }

    private static void updateSavePathInList(String gamePkg, String savePath, List<AppInfo> list) {
        LogUtil.logDebug("AppUpdateUtil", "updateSavePath: ");
        if (list != null) {
            // Every entry with this package name gets the path, not only the first match.
            for (AppInfo i : list) {
                if (i.getAppPackageName().equals(gamePkg)) {
                    i.setPath(savePath);
                }
            }
        }
    }
}
