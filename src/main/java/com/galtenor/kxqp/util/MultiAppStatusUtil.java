/*
 * Checks that an app's package is installed and prompts the user when it is not. The first dialog
 * offers cancel or install: install opens the market page, and cancel opens a second dialog asking
 * whether to delete the app's data. Deleting runs AppDeleteUtil.uninstall on a new thread and
 * reports true to the ResultCallback through mainHandler on the main thread. Dialogs are shown
 * only when the context is an Activity that is not finishing.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.app.main.PluginManager;
import com.app.main.AppInfo;
import com.app.main.NoticeDialogUtil;
import com.ads.vip.AppDeleteUtil;
import com.app.main.res.AppResources;

public class MultiAppStatusUtil {
    private static MultiAppStatusUtil instance;
    /**
     * Brings the delete thread's result back to the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private MultiAppStatusUtil() {}

    public static MultiAppStatusUtil getInstance() {
        if (instance == null) {
            synchronized (MultiAppStatusUtil.class) {
                if (instance == null) {
                    instance = new MultiAppStatusUtil();
                }
            }
        }
        return instance;
    }
    
    /**
     * 如果应用未安装，则显示提示弹窗：
     * 1. 左侧按钮，调用 {@link #showClearDataDialog(Context, AppInfo, ResultCallback)}
     * 2. 右侧按钮，调用 {@link #openAppMarketPage(Context, String, String)}
     * @return true - 包名为空或已安装, false - 应用信息为空或未安装
     */
    public boolean checkAppInstalledOrPrompt(final Context context, final AppInfo appInfo, ResultCallback callback) {
        // A null AppInfo counts as not installed and shows nothing.
        if(appInfo == null){
            return false;
        }
        // An empty package name counts as installed without any lookup.
        if (TextUtils.isEmpty(appInfo.getAppPackageName())) {
            return true;
        }
        Log.d("MultiAppStatusUtil", "checkMultiAppInstallStatus: context = " + context);
        if (PluginManager.isPackageInstalled(context, appInfo.getAppPackageName())) {
            return true;
        }

        // The app name is formatted into the localized message.
        String messageText = String.format(context.getString(AppResources.StringIds.multi_app_install_status_content), appInfo.getAppName());
        Dialog dialog = new NoticeDialogUtil.DialogBuilder()
                .setTitle(context.getString(AppResources.StringIds.hint))
                .setContent(messageText)
                .setLeftText(context.getString(AppResources.StringIds.dialog_cancel))
                .setRightText(context.getString(AppResources.StringIds.install_now))
                .setButtonListener(new NoticeDialogUtil.ButtonCallback() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dismissDialog(dialog);
                        showClearDataDialog(context, appInfo, callback);
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        dismissDialog(dialog);
                        // An empty market package leaves the intent open to any handler of market
                        // links.
                        openAppMarketPage(context, appInfo.getAppPackageName(), "");
                    }
                }).create(context);
        Log.d("MultiAppStatusUtil", "checkMultiAppInstallStatus: context = " + context);
        // With a non-Activity or finishing context, the dialog is built but never shown. The
        // method still returns false.
        if (dialog != null && !dialog.isShowing()) {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        }
        return false;
    }

    /**
     * 提示是否删除应用数据
     */
    private void showClearDataDialog(final Context context, final AppInfo appInfo, ResultCallback callback) {
        if(appInfo == null){
            return;
        }
        Dialog dialog = new NoticeDialogUtil.DialogBuilder()
                .setTitle(context.getString(AppResources.StringIds.hint))
                .setContent(context.getString(AppResources.StringIds.dialog_for_clear_data_content))
                .setLeftText(context.getString(AppResources.StringIds.delete_data_for_app))
                .setRightText(context.getString(AppResources.StringIds.save_data_for_app))
                .setButtonListener(new NoticeDialogUtil.ButtonCallback() {

                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dismissDialog(dialog);
                        // 点击删除
                        new Thread(()->clearData(context, appInfo, callback)).start();
                    }

                    private void clearData(Context context, AppInfo appInfo, ResultCallback callback) {
                        // Runs off the main thread. The uninstall result is not checked, and the
                        // callback always receives true.
                        AppDeleteUtil.uninstall(context, appInfo);
                        mainHandler.post(() -> notifyResult(callback));
                    }

                    private static void notifyResult(ResultCallback callback) {
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        // Keeping the data only dismisses the dialog, and the callback is never
                        // called on this path.
                        dismissDialog(dialog);
                    }
                }).create(context);

        if (dialog != null && !dialog.isShowing()) {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        }
    }

    /**
     * The result is only ever true, and only after the delete path.
     */
    public interface ResultCallback {
        /**
         * 请求结果
         */
        void onResult(boolean result);
    }

    private void dismissDialog(Dialog dialog) {
        // Skips dialogs that are already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void openAppMarketPage(final Context context, String pkg, String marketPkg) {
        try {
            // 包名为空时不打开
            if (TextUtils.isEmpty(pkg)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + pkg);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                it.setPackage(marketPkg);
            }
            // Android requires NEW_TASK when starting an activity from a non-Activity context.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A device without a handler for market links throws here, and the exception is caught
            // below.
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
