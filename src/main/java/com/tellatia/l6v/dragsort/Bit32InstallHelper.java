/*
 * Decides whether an app can be started directly or whether the user must first install a
 * companion assistant, and shows a one-button dialog that opens the app store for it.
 * checkCanStartOrInstall asks ApkFileUtil whether the package is arm64. If it is, the start
 * callback fires at once. Otherwise prepareNextStep consults ShortcutHelper.canInstall: when that
 * is false the callback fires, and when it is true per-user preference flags are reset and the
 * install dialog is shown instead of starting. Every stat event from the dialog carries the static
 * trackingCode under id 98000, with type 1 for shown, 2 for the store click and 3 for a cancel.
 */
package com.tellatia.l6v.dragsort;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtenor.kxqp.top.R;
import com.galtenor.kxqp.util.AssistantPermissionHelper;
import com.galtenor.kxqp.util.ApkFileUtil;
import com.galtenor.kxqp.util.PackageUtil;

import java.util.HashMap;
import java.util.Map;

import app.applist.AppLauncher;
import app.applist.ShortcutHelper;

import app.bi.EventTracker;

import app.manager.AppInfo;
import app.manager.AppStoreNavigator;
import app.manager.DialogDismissListener;

import app.prefs.SpManager;

import stat.StatReporter;

public class Bit32InstallHelper {
    /**
     * Sent as the params string of every stat event this class reports, so callers set it before
     * showing the dialog.
     */
    public static int trackingCode;
    /**
     * Set to true once the user has been sent to the app store from the dialog.
     */
    private static boolean downloadStarted;
    private static Bit32InstallHelper instance;
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private Bit32InstallHelper() {

    }

    /**
     * Public entry point for dismiss handling; it delegates to handleCancel with the same shared
     * click flag.
     */
    public static void onDismissed(boolean[] hasClick, Context context, @Nullable DismissListener dismissListener, DialogInterface dialog) {
        handleCancel(hasClick, context, dismissListener, dialog);
    }

    static void setDownloadStarted(boolean downloadStarted) {
        Bit32InstallHelper.downloadStarted = downloadStarted;
    }

    /**
     * Lazily created shared instance, needed for the non-static checkCanStart methods.
     */
    public static Bit32InstallHelper getInstance() {
        if (instance == null) {
            instance = new Bit32InstallHelper();
        }
        return instance;
    }

    @Deprecated
    public static boolean isArm64App(Context context, String packageName) {
        return ApkFileUtil.isArm64App(context, packageName);
    }

    /**
     * Wraps the app in a PackageInfoMap; a null app yields an empty map, because showInstallDialog
     * accepts a null AppInfo.
     */
    private static Map buildParams(AppInfo info) {
        return new PackageInfoMap(info);
    }

    /**
     * hasClick[0] is true only after the store button was pressed, so a dismiss that follows a
     * download click is not reported as a cancel (type 3). The dismiss listener is notified in
     * both cases.
     */
    private static void handleCancel(boolean[] hasClick, Context context, @Nullable DismissListener dismissListener, DialogInterface dialog) {
        if (!hasClick[0]) {
            StatReporter.getInstance().newEvent().setName("\u53d6\u6d88").setId(98000).setParams(String.valueOf(trackingCode)).setType(3).build().send(context);
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Returns true only when ShortcutHelper.canInstall is false, which tells the caller to start
     * the app right away. When it is true, the per-user flags are cleared and the install prompt
     * is shown, and false is returned so nothing starts.
     */
    private boolean prepareNextStep(Context context, @NonNull AppInfo appInfo, DismissListener dismissListener) {
        new StringBuilder().append("nextStepForB32Apk: ").append(appInfo.getPackageName());
        boolean canInstall = ShortcutHelper.canInstall(context, appInfo.getPackageName());
        new StringBuilder().append("nextStepForB32Apk: ").append(canInstall);
        boolean readyToAdd = false;
        if (canInstall) {
            int maxCount = AppLauncher.getUserMax(context);
            // Runs maxCount + 1 times, covering index 0 through maxCount inclusive; with
            // getUserMax 2 it writes "<pkg>_0", "<pkg>_1" and "<pkg>_2" as false in the
            // "pkg_list_for_b64" preferences.
            for (int i = 0; i < maxCount + 1; i++) {
                SpManager.putSpBoolean(context, "pkg_list_for_b64", appInfo.getPackageName() + "_" + i, false);
                new StringBuilder().append("nextStepForB32Apk: ").append(appInfo.getPackageName()).append(", ").append(i);
            }
            promptInstall(context, appInfo, dismissListener);
        } else {
            readyToAdd = true;
        }
        return readyToAdd;
    }

    public static void promptInstall(final Context context, @NonNull final AppInfo info, final DismissListener dismissListener) {
        showInstallDialog(context, info, null, dismissListener);
    }

    /**
     * A null or empty msg falls back to the need_install_b32 text formatted with the assistant's
     * display name. The left button is hidden, and CustomDialog routes the right button to
     * onNegative, so onNegative is the download action.
     */
    public static void showInstallDialog(final Context context, @Nullable final AppInfo appInfo, String msg, final DismissListener dismissListener) {
        String warning = String.format(context.getString(R.string.need_install_b32), "Multiple Accounts Assist");
        String content = TextUtils.isEmpty(msg) ? warning : msg;
        String cancel = context.getString(R.string.install_b32_cancel);
        String install = context.getString(R.string.install_b32_download);
        // A one-element array lets the anonymous click listener record the click and the dismiss
        // listener read it later.
        final boolean[] hasClick = {false};
        Dialog dialog = new CustomDialog.Builder()
                .setMessage(content)
                .setHideLeftButton(true)
                .setRightText(install)
                .setActionListener(new CustomDialog.ActionListener() {
                    @Override
                    public void onPositive(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onNegative(Dialog dialog) {
                        // Set before dismissing, so that the dismiss handling sees the click and
                        // skips the cancel event.
                        hasClick[0] = true;
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        AppStoreNavigator.openAppStore(context, AssistantPermissionHelper.getAssistant32PackageName(context));
                        StatReporter.getInstance().newEvent().setName("\u8df3\u8f6c\u4e0b\u8f7d").setId(98000).setParams(String.valueOf(trackingCode)).setType(2).build().send(context);
                        setDownloadStarted(true);
                    }
                })
                .show(context);

        // Builder.show only creates the dialog. It returns null when the context is null, the
        // message is empty, inflation fails or the activity is finishing, so the dialog is
        // displayed and the show event is reported here.
        if (dialog != null && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            StatReporter.getInstance().newEvent().setName("\u5f39\u7a97\u5c55\u793a").setId(98000).setParams(String.valueOf(trackingCode)).setType(1).build().send(context);
            // The params are passed as a supplier, so the map is built only when the tracker asks
            // for it.
            EventTracker.trackEventWith("da_show_32b_popup", () -> Bit32InstallHelper.buildParams(appInfo));
            // Registered after show and replaces any dismiss listener set on the builder; it
            // receives the shared hasClick array.
            dialog.setOnDismissListener(new DialogDismissListener(hasClick, context, dismissListener));
        }
    }

    public static boolean isB64Installed(Context context) {
        // Checks for a package named after this app's own package name with ".b64" appended.
        return PackageUtil.isPackageInstalled(context, context.getPackageName() + ".b64");
    }

    public void checkCanStart(Context context, @NonNull AppInfo appInfo, StartCallback startCallback) {
        checkCanStartOrInstall(context, appInfo, startCallback, null);
    }

    /**
     * startCallback may be null; when it is, the check still runs and may still show the install
     * dialog.
     */
    public void checkCanStartOrInstall(final Context context, final @NonNull AppInfo appInfo, StartCallback startCallback, final DismissListener dismissListener) {
        boolean isArm64Installed = isArm64App(context, appInfo.getPackageName());
        new StringBuilder().append("checkCanStartOrInstallApp: ").append(appInfo.getPackageName()).append(", ").append(isArm64Installed);
        if (!isArm64Installed) {
            boolean readyToStart = prepareNextStep(context, appInfo, dismissListener);
            if (readyToStart && startCallback != null) {
                startCallback.onReady();
            }
        } else {
            if (startCallback != null) {
                startCallback.onReady();
            }
        }
    }

    public interface DismissListener {
        void onDismiss();
    }

    public interface StartCallback {
        void onReady();
    }


    /**
     * Event parameters for the popup-shown event: package_name, clone_name and zone, taken from
     * the app's package name, app name and uid. The map stays empty for a null app.
     */
    static class PackageInfoMap extends HashMap<String, Object> {
        final AppInfo appInfo;

        PackageInfoMap(AppInfo info) {
            appInfo = info;
            if (info != null) {
                put("package_name", info.getPackageName());
                put("clone_name", info.getAppName());
                put("zone", info.getUid());
            }
        }
    }
}
