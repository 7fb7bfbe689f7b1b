/*
 * Checks whether the copy of an app bundled with the host is newer than the copy installed inside
 * the platform for that app's uid. When it is, the code asks the user and, on confirmation, copies
 * and reinstalls the app. The launch path (checkStartPriApp) asks at most once per package,
 * because a shared-preferences flag is set as the prompt is shown. The menu path (promptPopUpdate)
 * ignores that flag and shows toasts when nothing applies. Both paths decide through
 * checkNeedUpdate. An update shows a progress dialog on the calling thread, does the copy, record
 * and install on an IO thread, then toasts and posts any finish listener to the main thread.
 */
package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.app.main.AppListManager;
import com.galtenor.kxqp.core.PlatformSdk;
import com.ads.callback.ContinueCallback;
import com.app.main.AppInfo;
import com.app.main.BroadcastHelper;
import com.app.main.NoticeDialogUtil;
import com.app.main.SharedPrefsHelper;
import com.app.main.ToastUtils;
import com.app.main.res.R;

import java.util.HashMap;
import java.util.Map;

public class PriAppUpdater {

    private static final String TAG = "PriUpdateUtil";
    private static final String SP_KEY_PRI_UPDATE = "pri_update";
    private static final String KEY_PRI_PKG_UPDATE_DIALOG = "update_not_pop";
    private static final String LAUNCHER_LIST_SAVEPATH = "savepath";

    /**
     * Lazily created singleton. The class keeps no per-call state, so all callers share this one
     * instance.
     */
    private static PriAppUpdater instance;

    private PriAppUpdater() {
    }

    public static PriAppUpdater getInstance() {
        if (instance == null) {
            synchronized (PriAppUpdater.class) {
                if (instance == null) {
                    instance = new PriAppUpdater();
                }
            }
        }
        return instance;
    }

    /**
     * 判断是否显示开机应用更新弹窗，如果显示应用更新弹窗，点击立即更新则自动更新应用，点击以后再说则回调 onContinue 函数
     */
    public void checkStartPriApp(final Context context, final AppInfo appInfo, boolean needCheck, final ContinueCallback continueCallback) {
        Log.d(TAG, "checkStartPriApp: ");
        // With needCheck false, the version check and the shown-once flag are both skipped and the
        // launch continues at once.
        if (!needCheck) {
            // 不等待弹窗关闭
            continueCallback.onContinue();
            return;
        }

        // Passing showTips false makes the check silent, and it returns false as soon as the
        // shown-once flag for this package is set.
        if (!checkNeedUpdate(context, appInfo, false)) {
            // 不需要弹窗
            continueCallback.onContinue();
            return;
        }

        final String appPackageName = appInfo.getAppPackageName();

        // 记录已显示过启动更新弹窗，之后不再显示
        if (!SharedPrefsHelper.getBoolean(context, SP_KEY_PRI_UPDATE, KEY_PRI_PKG_UPDATE_DIALOG + appPackageName, false)) {
            // The flag is written before the dialog appears, so a later launch skips the prompt
            // even if this dialog is dismissed or never answered. The menu path is unaffected
            // because it checks with showTips true.
            SharedPrefsHelper.putBoolean2(context, SP_KEY_PRI_UPDATE, KEY_PRI_PKG_UPDATE_DIALOG + appPackageName, true);
        }


        showStartUpdateDialog(context, new UpdateDialogCallback() {
            @Override
            public void onConfirm() {
                // The continue callback becomes the finish listener, so the launch proceeds only
                // after install finishes and is posted to the main thread. If the update throws,
                // the listener is not called.
                updatePrivateApp(context, appInfo, continueCallback::onContinue);
            }

            @Override
            public void onCancel() {
                // 取消也继续打开原应用
                continueCallback.onContinue();
            }
        });

    }

    /**
     * 检查是否显示更新弹窗，如果需要显示更新弹窗，点击立即更新则自动更新应用
     */
    public void promptPopUpdate(final Context context, final AppInfo appInfo) {
        Log.d(TAG, "checkPopPriApp: ");
        if (!isPopUpdateNeeded(context, appInfo)) {
            return;
        }
        showPopUpdateDialog(context, new UpdateDialogCallback() {
            @Override
            public void onConfirm() {
                updateApp(context, appInfo);
            }

            @Override
            public void onCancel() {
                // 点击取消，啥都不用做
            }
        });
    }

    /**
     * 点击自动打开应用，显示应用更新弹窗
     */
    private void showStartUpdateDialog(final Context context, final UpdateDialogCallback callback) {
        Log.d(TAG, "showStartAppUpdateDialog: ");
        DialogUtils.showDialog(new NoticeDialogUtil.DialogBuilder()
                .setTitle(context.getString(R.string.pri_update_dialog_title))
                .setContent(context.getString(R.string.pri_update_start_update_content))
                .setLeftText(context.getString(R.string.pri_update_ignore))
                .setRightText(context.getString(R.string.pri_update_now))
                .setButtonListener(new NoticeDialogUtil.ButtonCallback() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        DialogUtils.dismissDialog(dialog);
                        callback.onCancel();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        DialogUtils.dismissDialog(dialog);
                        callback.onConfirm();
                    }
                })
                .setCancelListener(callback::onCancel)
                .create(context));
    }

    /**
     * 悬浮窗点击菜单按钮，显示应用更新弹窗
     */
    private void showPopUpdateDialog(final Context context, final UpdateDialogCallback callback) {
        Log.d(TAG, "showPopMenuUpdateDialog: ");
        DialogUtils.showDialog(new NoticeDialogUtil.DialogBuilder()
                .setTitle(context.getString(R.string.pri_update_dialog_title))
                .setContent(context.getString(R.string.pri_update_pop_update_content))
                .setLeftText(context.getString(R.string.pri_update_ignore))
                .setRightText(context.getString(R.string.pri_update_now))
                .setButtonListener(new NoticeDialogUtil.ButtonCallback() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        DialogUtils.dismissDialog(dialog);
                        callback.onCancel();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        DialogUtils.dismissDialog(dialog);
                        callback.onConfirm();
                    }
                })
                .create(context));
    }

    /**
     * 自动更新应用
     */
    private void updateApp(final Context context, final AppInfo appInfo) {
        // A null listener makes downloadAndInstall skip the main-thread post.
        updatePrivateApp(context, appInfo, null);
    }

    /**
     * 更新应用，安装最新版本应用
     */
    private void updatePrivateApp(final Context context, final AppInfo appInfo, final UpdateFinishListener listener) {
        final String appPackageName = appInfo.getAppPackageName();
        final int uid = appInfo.getUid();

        LogUtil.logLong(TAG, "updatePrivateApp: appPackageName = " + appPackageName + " uid = " + uid);

        // The progress dialog opens on the caller's thread before work moves to the IO thread. It
        // is closed in the finally block of downloadAndInstall.
        ProgressDialogHelper.getInstance().startProgressWithMessage(context, context.getString(R.string.pri_update_progress_hint_content));
        ThreadPoolManager.executeIo(()->{
            downloadAndInstall(context, appPackageName, uid, listener);
        });
    }

    /**
     * 复制应用并安装，完成后提示用户
     */
    private static void downloadAndInstall(final Context context, final String appPackageName, final int uid, final UpdateFinishListener listener) {
        try {
            // Order matters here: the copy must exist before its save path is recorded against the
            // uid's app list under "savepath" and then installed from that path.
            InnerAppUtil.copyApp(context, appPackageName);

            String savePath = InnerAppUtil.getAppSavePath(context, appPackageName);
            AppListManager appListManager = AppListManager.getInstance();
            Map<String, String> cloudDataResult = new HashMap<>();
            cloudDataResult.put(LAUNCHER_LIST_SAVEPATH, savePath);
            appListManager.editAppListDetail4("", appPackageName, cloudDataResult, appListManager.getAppListFile(uid));

            // The install result is only logged, so a nonzero ret still leads to the finish toast.
            int ret = PlatformSdk.getInstance().installAppCacheFlag(context, savePath, true);
            LogUtil.logLong(TAG, "make ret = " + ret);
        } finally {
            // The progress dialog closes even when a step throws. The toast and listener below run
            // only when no exception escapes the try.
            ProgressDialogHelper.getInstance().cancelProgress();
        }
        ToastUtils.showToast(context, R.string.pri_update_finish_toast);

        if (listener != null) {
            ThreadPoolManager.postMain(listener::onUpdateFinish);
        }
    }

    /**
     * 判断是否显示悬浮窗点击菜单按钮，是否显示应用更新弹窗
     */
    private boolean isPopUpdateNeeded(Context context, AppInfo appInfo) {
        return checkNeedUpdate(context, appInfo, true);
    }

    /**
     * 判断是否显示更新弹窗
     *
     * @param showTips 需要弹出提示，不要静默隐藏
     */
    private boolean checkNeedUpdate(Context context, AppInfo appInfo, boolean showTips) {
        Log.d(TAG, "checkNeedUpdate: ");
        String appPackageName = appInfo.getAppPackageName();
        // Only the silent launch path stops here once the prompt was shown. The menu path always
        // goes on to compare versions.
        if (!showTips && SharedPrefsHelper.getBoolean(context, SP_KEY_PRI_UPDATE, KEY_PRI_PKG_UPDATE_DIALOG + appPackageName, false)) {
            // 不要弹出提示，且已经显示过启动更新弹窗，不再显示应用更新弹窗
            return false;
        }

        int uid = appInfo.getUid();
        LogUtil.logLong(TAG, "checkNeedUpdate: appPackageName = " + appPackageName + " uid = " + uid);
        // 获取打包的最新版本
        PackageInfo newInfo = AppUtil.getPackageInfo(context, appPackageName);
        // A missing bundled package means there is nothing to update from; the menu path tells the
        // user the app was uninstalled.
        if (newInfo == null) {
            if (showTips) {
                // 提示用户应用已卸载
                ToastUtils.showToast(context, R.string.pri_update_has_been_uninstalled);
            }
            return false;
        }
        PackageInfo info = null;
        try {
            // 获取当前平台的应用版本
            info = BroadcastHelper.getInstance().getPackageInfo(uid, appPackageName, 128);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.logLong(TAG, "checkNeedUpdate: info = " + info + " newInfo = " + newInfo);
        // A failed or throwing platform lookup is treated as an outdated install, so the update
        // prompt is offered.
        if (info == null) {
            return true;
        }
        LogUtil.logLong(TAG, "checkNeedUpdate: oldVersionCode = " + info.versionCode + " newVersionCode = " + newInfo.versionCode);
        // 如果当前平台的应用版本比最新的打包版本低，则需要弹窗更新
        if (newInfo.versionCode > info.versionCode) {
            return true;
        }

        // 当前平台的应用本身是最新的，不需要提示更新
        if (showTips) {
            ToastUtils.showToast(context, R.string.pri_update_now_is_the_last_version);
        }
        return false;
    }

    /**
     * Called on the main thread through postMain after a successful install.
     */
    interface UpdateFinishListener {
        /**
         * 应用覆盖完成回调
         */
        void onUpdateFinish();
    }

    interface UpdateDialogCallback {
        /**
         * 点击【立即更新】的回调，不会回调 onCancel 函数
         */
        void onConfirm();

        /**
         * 点击【取消】的回调，不会回调 onConfirm 函数
         */
        void onCancel();
    }
}
