/*
 * Picks the path an app's APK should be launched from, using the first strategy that fits the
 * package and the given path. When the chosen path differs from the incoming one, it broadcasts
 * the new path within the host package and also writes it into the per-uid app list file. The
 * receiving side, updateAppSavePath, reads that broadcast's extras and patches matching
 * AppLaunchInfo entries, either in the main adapter list for uid 0 or in the grid page for uid
 * minus one. sendBroadcastToUpdateApp sends a separate notice that carries only the uid.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.platforms.AppShortcutGridAdapter;
import com.galtenor.kxqp.ui.multiple.CustomGridView;
import com.client.core.AppListFileManager;
import com.client.core.app.AppLaunchInfo;
import com.client.core.app.page.GridViewProvider;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUpdateUtil {
    private static final String TAG = "AppUpdateUtil";

    public static String formPathLegal(Context context, int uid, String packageName, String savePath) {
        LogUtil.d(TAG, "formPathLegal: uid = " + uid + " packageName = " + packageName + " path = " + savePath);
        String path;
        // The checks run in order and the first match wins; the ObbUtil branch returns at once, so
        // a changed path from it is neither broadcast nor persisted.
        if (SpeedUtil.useDefaultSpeed(context, packageName)) {
            path = SpeedUtil.INSTANCE.checkSpeed(context, uid, packageName, savePath);
        } else if(ObbUtil.INSTANCE.checkUseGPDownload(context, packageName)) {
            path = ObbUtil.INSTANCE.checkUpdate(context, uid, packageName, savePath);
            return path;
        } else if (InnerAppUtil.isInnerAppPath(savePath)) {
            path = InnerAppUtil.formPathLegal(context, uid, packageName, savePath);
        } else {
            path = formPathLegalForNormalApp(context, uid, packageName, savePath);
        }

        // TextUtils.equals counts two nulls as equal, so only a real change goes on; e.g. savePath
        // "/a.apk" resolving to "/b.apk" triggers both the broadcast and the list-file edit.
        if (!TextUtils.equals(savePath, path)) {
            LogUtil.d(TAG, "formPathLegal: path change = " + path);
            sendBroadcastToUpdateAppSavePath(context, uid, packageName, path);
            updateApkPathToFile(context, uid, packageName, path);
        }

        return path;
    }

    private static String formPathLegalForNormalApp(Context context, int uid, String packageName, String savePath) {
        // The given path is kept only when it is non-empty, exists on disk and isOwner reports
        // false; otherwise the installed APK path is used and the app cache is rebuilt for this
        // uid, with its result only logged.
        if (!TextUtils.isEmpty(savePath) && new File(savePath).exists() &&
                !SpeedUtil.INSTANCE.isOwner(context, savePath)) {
            return savePath;
        }
        String apkPath = CommonDataUtil.getInstalledApkPath(context, packageName);
        LogUtil.d(TAG, "saveAndRemake: ret = " + PlatSdk.getInstance().makeAppCacheNew(context, apkPath, false, uid, false));
        return apkPath;
    }

    /**更新列表文件中的保存路径*/
    private static void updateApkPathToFile(Context context, int uid, String packageName, String savePath) {
        LogUtil.d(TAG, "updateApkPathToFile: ");
        AppListFileManager manager = AppListFileManager.getInstance().setContext(context);
        Map<String, String> detail = new HashMap<>();
        detail.put("savepath", savePath);
        // Only the single "savepath" entry is edited, in the list file chosen by uid.
        manager.editAppListFileDetail("", packageName, detail, manager.getAppListFilePath(uid));
    }

    /**发送广播,更新该应用保存路径*/
    public static  void sendBroadcastToUpdateAppSavePath(Context context, int uid, String packageName, String path) {
        LogUtil.d(TAG, "sendBroadcastToUpdateAppSavePath: ");
        // The action is prefixed with the host package name and setPackage keeps delivery inside
        // it; the extra keys must match those read in updateAppSavePath.
        Intent intent = new Intent(context.getPackageName() + ".action.update.app_save_path");
        intent.setPackage(context.getPackageName());
        intent.putExtra("uid", uid);
        intent.putExtra("packageName", packageName);
        intent.putExtra("savePath", path);
        context.sendBroadcast(intent);
    }

    /**发送广播,通知更新该应用*/
    public static void sendBroadcastToUpdateApp(Context context, int uid) {
        LogUtil.d(TAG, "sendBroadcastToUpdateApp: ");
        Intent intent = new Intent(context.getPackageName() + ".action.update.app");
        intent.setPackage(context.getPackageName());
        intent.putExtra("uid", uid);
        context.sendBroadcast(intent);
    }

    /**
     * A null provider means only uid 0 updates take effect through this overload.
     */
    public static void updateAppSavePath(Intent intent, AppShortcutGridAdapter adapter) {
        updateAppSavePath(intent, adapter, null);
    }

    public static void updateAppSavePath(Intent intent, AppShortcutGridAdapter adapter, GridViewProvider pageListener) {
        LogUtil.d(TAG, "updateAppSavePath1: ");
        if (intent == null) return;
        // A missing uid reads as -1, which takes the page branch below.
        int uid = intent.getIntExtra("uid", -1);
        String packageName = intent.getStringExtra("packageName");
        String path = intent.getStringExtra("savePath");
        if (uid == 0) {
            if (adapter != null) {
                updateAppSavePath(packageName, path, adapter.getAppInfoList());
            }
        } else {
            if (pageListener != null) {
                // Pages are indexed from uid minus one, so uid 3 maps to page 2.
                CustomGridView cgv = pageListener.getGridView(uid - 1);
                if (cgv != null) {
                    updateAppSavePath(packageName, path, cgv.getList());
                }
            }
        }
    }

    private static void updateAppSavePath(String packageName, String path, List<AppLaunchInfo> list) {
        LogUtil.d(TAG, "updateAppSavePath2: ");
        if (list != null) {
            for (AppLaunchInfo appInfo : list) {
                // Every entry with this package name is updated, not just the first; a null
                // packageName from the intent matches none.
                if (appInfo.getAppPackageName().equals(packageName)) {
                    appInfo.setPath(path);
                }
            }
        }
    }
}
