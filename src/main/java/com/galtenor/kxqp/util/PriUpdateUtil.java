/*
 * Decides whether an app copied into the privacy space is older than the copy installed on the
 * device, and if so offers to update it. There are two entry points: the app-launch path shows its
 * prompt at most once per package and always ends by calling the caller's continue callback, while
 * the pop-menu path shows a toast when there is nothing to update. Both entry points funnel
 * through checkNeedUpdate, then a two-button dialog whose callbacks feed updatePriApp.
 * updatePriApp does the copy and cache rebuild on an IO thread and reports back on the main
 * thread.
 */
package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.callback.StartCallback;
import com.galtenor.kxqp.main.R;
import com.virtual.core.AppListManager;
import com.virtual.core.helper.AppLaunchInfo;
import com.virtual.core.helper.CommonDialog;
import app.prefs.SpManager;
import com.app.main.ToastUtil;
import com.virtual.core.helper.VirtualSpaceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 隐私空间版本更新工具类
 */
public class PriUpdateUtil {

    private static final String TAG = "PriUpdateUtil";
    /**
     * Lazily created singleton holder, assigned once inside the class-level lock.
     */
    private static PriUpdateUtil mUtil;

    private PriUpdateUtil() {
    }

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test stops two racing callers from both constructing it.
     */
    public static PriUpdateUtil getInstance() {
        if (mUtil == null) {
            synchronized (PriUpdateUtil.class) {
                if (mUtil == null) {
                    mUtil = new PriUpdateUtil();
                }
            }
        }
        return mUtil;
    }

    /**
     * 检查并启动隐私空间应用
     */
    public void checkStartPriApp(Context context, AppLaunchInfo appLaunchInfo, boolean showDialog, StartCallback callback) {
        Log.d(TAG, "checkStartPriApp: ");
        // When the caller asks for no dialog, the update check is skipped entirely and launch
        // proceeds.
        if (!showDialog) {
            callback.onContinue();
            return;
        }
        //检查更新
        if (!checkNeedUpdate(context, appLaunchInfo, false)) {
            callback.onContinue();
            return;
        }
        String appPackageName = appLaunchInfo.getAppPackageName();
        boolean notPop = SpManager.getSpBoolean(context, "pri_update", "update_not_pop" + appPackageName, false);
        // Recording the prompt before showing it makes the launch-time dialog appear only once per
        // package, whichever button the user picks.
        if (!notPop) {
            SpManager.putSpBoolean(context, "pri_update", "update_not_pop" + appPackageName, true);
        }
        showStartAppUpdateDialog(context, new UpdateDialogCallback() {
            @Override
            public void onUpdate() {
                // Launch continues only after the update finishes, because updatePriApp posts this
                // listener to the main thread at the end of its background work.
                updatePriApp(context, appLaunchInfo, callback::onContinue);
            }

            @Override
            public void onIgnore() {
                // Both the Ignore button and cancelling the dialog land here, so launch is never
                // left waiting.
                callback.onContinue();
            }
        });
    }

    /**
     * 弹出菜单中检查更新
     */
    public void checkPopPriApp(Context context, AppLaunchInfo appLaunchInfo) {
        Log.d(TAG, "checkPopPriApp: ");
        // The one-argument overload runs pop-menu mode, which ignores the once-only flag and may
        // show a toast explaining why no update is needed.
        if (!checkNeedUpdate(context, appLaunchInfo)) {
            return;
        }
        showPopMenuUpdateDialog(context, new UpdateDialogCallback() {
            @Override
            public void onUpdate() {
                // No finish listener is passed here, so nothing runs after this update beyond the
                // toast.
                updatePriApp(context, appLaunchInfo);
            }

            @Override
            public void onIgnore() {
            }
        });
    }

    /**
     * 展示启动应用时更新对话框
     */
    private void showStartAppUpdateDialog(Context context, UpdateDialogCallback callback) {
        Log.d(TAG, "showStartAppUpdateDialog: ");
        Dialog dialog = new CommonDialog.Builder()
                .setTitle(context.getString(R.string.pri_update_dialog_title))
                .setContent(context.getString(R.string.pri_update_start_update_content))
                .setLeftText(context.getString(R.string.pri_update_ignore))
                .setRightText(context.getString(R.string.pri_update_now))
                .setCallback(new CommonDialog.ClickCallback() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        CommonUtil.dismissDialog(dialog);
                        callback.onIgnore();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        CommonUtil.dismissDialog(dialog);
                        callback.onUpdate();
                    }
                })
                .setCanceledCallback(callback::onIgnore)
                .build(context);
        CommonUtil.showDialog(dialog);
    }

    /**
     * 展示弹出式更新弹窗
     */
    private void showPopMenuUpdateDialog(Context context, UpdateDialogCallback callback) {
        Log.d(TAG, "showPopMenuUpdateDialog: ");
        Dialog dialog = new CommonDialog.Builder()
                .setTitle(context.getString(R.string.pri_update_dialog_title))
                .setContent(context.getString(R.string.pri_update_pop_update_content))
                .setLeftText(context.getString(R.string.pri_update_ignore))
                .setRightText(context.getString(R.string.pri_update_now))
                .setCallback(new CommonDialog.ClickCallback() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        CommonUtil.dismissDialog(dialog);
                        callback.onIgnore();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        CommonUtil.dismissDialog(dialog);
                        callback.onUpdate();
                    }
                })
                .build(context);
        CommonUtil.showDialog(dialog);
    }

    /**
     * 更新隐私空间应用
     */
    private void updatePriApp(Context context, AppLaunchInfo appLaunchInfo) {
        updatePriApp(context, appLaunchInfo, null);
    }

    /**
     * 更新隐私空间应用
     */
    private void updatePriApp(Context context, AppLaunchInfo appLaunchInfo, UpdateFinishListener updateFinishListener) {
        String appPackageName = appLaunchInfo.getAppPackageName();
        int uid = appLaunchInfo.getUid();
        LogUtil.d(TAG, "updatePrivateApp: appPackageName = " + appPackageName + " uid = " + uid);
        // The progress indicator is started on the calling thread and cancelled at the end of the
        // IO task.
        AsProgressUtil.getInstance().startAddProgress(context, context.getString(R.string.pri_update_progress_hint_content));
        ThreadPool.io(() -> {
            // The order matters: the app is copied first, then its new save path is resolved,
            // recorded as the "savepath" entry of this package's record in the uid's app list
            // file, and finally used to rebuild the app cache.
            InnerAppUtil.copyApp(context, appPackageName);
            String newApkSavePath = InnerAppUtil.getNewApkSavePath(context, appPackageName);
            AppListManager manager = AppListManager.getInstance();
            Map<String, String> map = new HashMap<>();
            map.put("savepath", newApkSavePath);
            manager.editAppListFileDetail("", appPackageName, map, manager.getAppListFilePath(uid));
            LogUtil.d(TAG, "make ret = " + PlatSdk.getInstance().makeAppCacheNew(context, newApkSavePath, true));
            AsProgressUtil.getInstance().cancelAddProgress();
            ToastUtil.showToast(context, R.string.pri_update_finish_toast);
            if (updateFinishListener != null) {
                // The listener is hopped back to the main thread so callers can touch UI; it is
                // skipped when null.
                ThreadPool.main(updateFinishListener::onUpdateFinish);
            }
        });
    }

    /**
     * 判断是否需要更新
     */
    private boolean checkNeedUpdate(Context context, AppLaunchInfo appLaunchInfo) {
        return checkNeedUpdate(context, appLaunchInfo, true);
    }

    /**
     * 判断是否需要更新
     */
    private boolean checkNeedUpdate(Context context, AppLaunchInfo appLaunchInfo, boolean popMenu) {
        Log.d(TAG, "checkNeedUpdate: ");
        String appPackageName = appLaunchInfo.getAppPackageName();
        // In launch mode only, a package already prompted once is treated as not needing an
        // update.
        if (!popMenu) {
            boolean notPop = SpManager.getSpBoolean(context, "pri_update", "update_not_pop" + appPackageName, false);
            //启动应用的时候 如果已经提示过 则不再提示
            if (notPop) {
                return false;
            }
        }
        int uid = appLaunchInfo.getUid();
        LogUtil.d(TAG, "checkNeedUpdate: appPackageName = " + appPackageName + " uid = " + uid);
        //1 获取已安装的最新版本
        PackageInfo info;
        // Host-side package info; null means the package is no longer installed on the device, so
        // there is nothing to update from.
        PackageInfo newInfo = AppUtil.getPackageInfo(context, appPackageName);
        if (newInfo == null) {
            if (popMenu) {
                ToastUtil.showToast(context, R.string.pri_update_has_been_uninstalled);
            }
            return false;
        }
        //2 对比隐私空间中的版本
        info = null;
        try {
            // Lookup failures are caught so a lookup error falls through to the null check below.
            info = VirtualSpaceManager.getInstance().getPackageInfo(uid, appPackageName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "checkNeedUpdate: info = " + info + " newInfo = " + newInfo);
        // A missing privacy-space copy is treated as needing an update.
        if (info == null) {
            return true;
        }
        LogUtil.d(TAG, "checkNeedUpdate: oldVersionCode = " + info.versionCode + " newVersionCode = " + newInfo.versionCode);
        // Strictly newer only: device versionCode 120 against space versionCode 110 returns true,
        // while 110 against 110 falls through, and in pop-menu mode that shows the already-latest
        // toast.
        if (newInfo.versionCode > info.versionCode) {
            return true;
        }
        if (popMenu) {
            ToastUtil.showToast(context, R.string.pri_update_now_is_the_last_version);
        }
        return false;
    }

    /**
     * Notified on the main thread once updatePriApp has finished its background work.
     */
    interface UpdateFinishListener {
        void onUpdateFinish();
    }

    /**
     * Receives the user's choice from either update dialog.
     */
    interface UpdateDialogCallback {
        void onUpdate();

        void onIgnore();
    }

}
