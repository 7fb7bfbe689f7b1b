/*
 * Prompts the user when a cloned app's package is missing from the device, and runs the clone's
 * removal. ensureMultiAppInstalled returns true at once when no prompt is needed. Otherwise it
 * shows a dialog whose positive action opens showClearDataDialog and whose negative action opens
 * openMarketPage. Confirming the clear-data dialog removes the clone through ClonedAppManager on a
 * new thread, then posts the callback through the shared mainHandler.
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

import com.galtenor.kxqp.top.R;
import com.tellatia.l6v.dragsort.CustomDialog;

import app.applist.ShortcutHelper;
import app.manager.AppInfo;

public class AppActionDialogs {

    public interface ResultCallback {
        void onResult(boolean success);
    }

    private static AppActionDialogs instance;
    /**
     * Bound to the main looper, so the result callback runs on the UI thread even though the
     * removal runs on a worker thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private AppActionDialogs() {}

    public static AppActionDialogs getInstance() {
        // Double-checked: the outer test skips the lock once the instance exists, and the inner
        // test keeps two racing threads from each creating one.
        if (instance == null) {
            synchronized (AppActionDialogs.class) {
                if (instance == null) {
                    instance = new AppActionDialogs();
                }
            }
        }
        return instance;
    }

    private void dismissSafely(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A null app returns silently. Only the positive action reports back; the negative action just
     * dismisses, so the callback is never called on that path.
     */
    private void showClearDataDialog(Context context, AppInfo appInfo, ResultCallback callback) {
        if (appInfo == null) return;

        Dialog dialog = new CustomDialog.Builder()
                .setTitle(context.getString(R.string.hint))
                .setMessage(context.getString(R.string.dialog_for_clear_data_content))
                .setLeftText(context.getString(R.string.delete_data_for_app))
                .setRightText(context.getString(R.string.save_data_for_app))
                .setActionListener(new CustomDialog.ActionListener() {
                    @Override
                    public void onPositive(Dialog dialogInterface) {
                        dismissSafely(dialogInterface);
                        // The removal runs off the UI thread. The callback is posted only after
                        // removeClonedApp returns, so it is never posted if that call throws.
                        new Thread(() -> {
                            ClonedAppManager.removeClonedApp(context, appInfo);
                            mainHandler.post(() -> notifyCallback(callback));
                        }).start();
                    }

                    @Override
                    public void onNegative(Dialog dialogInterface) {
                        dismissSafely(dialogInterface);
                    }
                })
                .show(context);

        // If the builder left the dialog hidden, it is shown again, but only for an Activity that
        // is not finishing; an outside touch then can't cancel it.
        if (dialog != null && !dialog.isShowing()) {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    private static void notifyCallback(ResultCallback callback) {
        if (callback != null) {
            callback.onResult(true);
        }
    }


    /**
     * Returns true when the clone can go ahead now: an OBB path, no package name, or the package
     * is installed. Otherwise it shows the prompt and returns false, and any outcome arrives later
     * only through the callback on the clear-data path.
     */
    public boolean ensureMultiAppInstalled(Context context, AppInfo appInfo, ResultCallback callback) {
        if (appInfo == null) return false;
        if (ObbUtil.INSTANCE.isObbPath(context, appInfo.getPath())) {
            return true;
        }
        if (TextUtils.isEmpty(appInfo.getPackageName())) {
            return true;
        }
        if (ShortcutHelper.isPackageInstalled(context, appInfo.getPackageName())) {
            return true;
        }
        String content = String.format(context.getString(R.string.multi_app_install_status_content), appInfo.getAppName());
        Dialog dialog = new CustomDialog.Builder()
                .setTitle(context.getString(R.string.hint))
                .setMessage(content)
                .setLeftText(context.getString(R.string.dialog_cancel))
                .setRightText(context.getString(R.string.install_now))
                .setActionListener(new CustomDialog.ActionListener() {
                    @Override
                    public void onPositive(Dialog dialog) {
                        dismissSafely(dialog);
                        showClearDataDialog(context, appInfo, callback);
                    }

                    @Override
                    public void onNegative(Dialog dialog) {
                        dismissSafely(dialog);
                        openMarketPage(context, appInfo.getPackageName(), "");
                    }
                })
                .show(context);

        if (dialog != null && !dialog.isShowing()) {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
        return false;
    }

    /**
     * An empty package name does nothing. An empty marketPackage leaves the choice of store app to
     * the system; a non-empty one limits the intent to that package. NEW_TASK lets a non-Activity
     * context start it, and any failure, such as no matching app, is only printed.
     */
    public static void openMarketPage(Context context, String packageName, String marketPackage) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPackage)) {
                intent.setPackage(marketPackage);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
