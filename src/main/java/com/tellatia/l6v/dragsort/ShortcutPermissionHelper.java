/*
 * Shows a hint dialog about desktop shortcuts and can send the user to a permission screen.
 * showShortcutDialog builds either a first-notice variant (result 1) with a single button, or a
 * permission variant with two buttons and a "don't remind" checkbox. The checkbox only stages
 * notRemindFlag; the left button writes it to the "permissionSp" preferences as "not_remind", and
 * later calls return early while it is true. The static dialog field holds the last dialog built,
 * and a new call dismisses it first if it is still showing. openAppSettings prefers a
 * device-specific activity from LauncherPermissionHelper and otherwise opens the app's details
 * settings.
 */
package com.tellatia.l6v.dragsort;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.galtenor.kxqp.top.R;
import com.galtenor.kxqp.util.CommonUtil;

import app.bi.EventTracker;

import app.manager.LauncherPermissionHelper;
import app.manager.LauncherPermissionInfo;

import device.BaseDeviceInfo;

public class ShortcutPermissionHelper {
    /**
     * Boxed and null until the first showShortcutDialog call, which resets it to false before any
     * click can read it.
     */
    private static Boolean notRemindFlag;
    private static Dialog dialog;

    static Boolean getNotRemindFlag() {
        return notRemindFlag;
    }

    public static void openAppSettings(Context context) {
        // Lookup key of lowercase manufacturer and model joined by "_" with spaces removed;
        // "Maker" and "Model A1" give "maker_modela1".
        String deviceInfo = (BaseDeviceInfo.getManufacturer() + "_" + BaseDeviceInfo.getModel()).trim().toLowerCase().replace(" ", "");
        new StringBuilder().append("deviceInfo = ").append(deviceInfo);
        LauncherPermissionInfo info = LauncherPermissionHelper.getPermissionInfo(deviceInfo);
        boolean handled = false;
        // The device-specific screen is used only when a mapping exists and that activity is
        // present on the device.
        if (info != null && LauncherPermissionHelper.isActivityExists(context, info.getPkgName(), info.getActivity())) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(info.getPkgName(), info.getActivity()));
            context.startActivity(intent);
            handled = true;
        }
        if (!handled) {
            // The fallback adds FLAG_ACTIVITY_NEW_TASK so it can start from a non-activity
            // context; a failure to start is caught and only printed.
            Intent settingsIntent = new Intent();
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            settingsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            settingsIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
            try {
                context.startActivity(settingsIntent);
            } catch (Exception e) {
                e.printStackTrace();
                new StringBuilder().append("exception = ").append(e.getMessage());
            }
        }
    }

    private static void setNotRemindFlag(boolean checked) {
        notRemindFlag = checked;
    }

    /**
     * A result of 1 selects the first-notice variant; any other value selects the permission
     * variant. sourceTag only controls whether success and failure events are tracked.
     */
    public static void showShortcutDialog(Context context, int result, String sourceTag) {
        if (CommonUtil.isContextDestroyed(context)) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("permissionSp", Context.MODE_PRIVATE);
        // Once "not_remind" is stored as true, neither variant is shown again.
        if (prefs.getBoolean("not_remind", false)) {
            return;
        }
        notRemindFlag = false;
        String title = context.getString(R.string.hint);
        boolean firstNotice = result == 1;
        String message;
        String negative;
        String positive;
        // In the first notice the left button is hidden and its text is empty, leaving only the
        // right goto_desktop button.
        if (firstNotice) {
            message = context.getString(R.string.shortcut_first_notice);
            negative = "";
            positive = context.getString(R.string.goto_desktop);
        } else {
            message = context.getString(R.string.shortcut_permission);
            negative = context.getString(R.string.has_started);
            positive = context.getString(R.string.go_started);
        }

        Dialog current = dialog;
        if (current != null && current.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The fields the listeners capture (prefs, firstNotice, result, context) are effectively
        // final locals, so each dialog keeps its own values.
        dialog = new CustomDialog.Builder()
                .setTitle(title)
                .setMessage(message)
                .setLeftAligned(true)
                .setHideLeftButton(firstNotice)
                .setLeftText(negative)
                .setRightText(positive)
                .setActionListener(new CustomDialog.ActionListener() {
                    @Override
                    public void onPositive(Dialog dialogInstance) {
                        // Clicks on a dialog that is no longer showing are ignored, so a second
                        // tap cannot repeat the preference write or the event.
                        if (dialogInstance == null || !dialogInstance.isShowing()) {
                            return;
                        }
                        // The staged checkbox state is persisted here; an unchecked box removes
                        // the key rather than writing false.
                        if (getNotRemindFlag()) {
                            prefs.edit().putBoolean("not_remind", true).apply();
                        } else {
                            prefs.edit().remove("not_remind").apply();
                        }
                        dialogInstance.dismiss();
                        if (!firstNotice && !TextUtils.isEmpty(sourceTag)) {
                            EventTracker.trackEvent("da_create_shortcut_success");
                        }
                    }

                    @Override
                    public void onNegative(Dialog dialogInstance) {
                        if (dialogInstance == null || !dialogInstance.isShowing()) {
                            return;
                        }
                        // The right button in the first notice stores "isHome" and finishes the
                        // activity. With a non-Activity context nothing happens and the dialog
                        // stays open.
                        if (result == 1) {
                            // This local boolean shadows the int parameter result for the rest of
                            // the block.
                            boolean result = context instanceof Activity;
                            new StringBuilder().append("result = ").append(result);
                            if (result) {
                                prefs.edit().putBoolean("isHome", true).apply();
                                dialogInstance.dismiss();
                                ((Activity) context).finish();
                            }
                        } else {
                            // In the permission variant the settings screen is opened before the
                            // dialog is dismissed, and a failure event is tracked only when
                            // sourceTag is non-empty.
                            openAppSettings(context);
                            dialogInstance.dismiss();
                            if (!TextUtils.isEmpty(sourceTag)) {
                                EventTracker.trackEvent("da_create_shortcut_failed");
                            }
                        }
                    }
                })
                .setShowCheckBox(!firstNotice)
                .setCheckListener(firstNotice ? null : (checked) -> setNotRemindFlag(checked))
                .show(context);

        // A fresh dialog is not yet showing, so it is made modal to outside touches and displayed
        // through CommonUtil.
        if (dialog != null && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false);
            CommonUtil.showDialog(dialog);
        }
    }
}
