/*
 * Shows a reminder dialog about home-screen shortcuts, in one of two forms chosen by type, and
 * opens a settings screen on request. showShortcutNotice returns at once if "not_remind" is stored
 * in the permissionSp preferences. Otherwise it builds the texts, dismisses any dialog still
 * showing, and wires up the button and checkbox callbacks. The static noticeDialog and doNotRemind
 * fields are shared across calls: the checkbox writes doNotRemind, and the left button saves or
 * clears the preference from it. openPermissionSettings uses a device-specific activity if
 * HomeDetector has one, and the app details screen otherwise.
 */
package com.app.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ads.device.DeviceInfo;
import com.app.res.R;

public class ShortcutNotice {

    /**
     * Keeps one dialog at a time: each new call first dismisses the previous dialog if it is still
     * showing.
     */
    private static Dialog noticeDialog;
    private static Boolean doNotRemind;

    public static void showShortcutNotice(final Context context, int type, final String via) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("permissionSp", Context.MODE_PRIVATE);
        boolean notRemind = sharedPreferences.getBoolean("not_remind", false);
        if (notRemind) {
            // 不提醒
            return;
        }
        // Reset on each showing so a checkbox ticked in an earlier dialog does not carry over. It
        // must also be non-null before the left button unboxes it.
        doNotRemind = false;
        String title = context.getString(R.string.hint);
        String leftContent;
        String rightContent;
        String content;
        // Type 1 is the first-launch form, whose right button finishes the activity. Any other
        // value gives the settings form, which adds the checkbox.
        boolean isForSettings = type != 1;
        if (isForSettings) {
            // for settings
            leftContent = context.getString(R.string.has_started);
            rightContent = context.getString(R.string.go_started);
            content = context.getString(R.string.shortcut_permission);
        } else {
            // for first launcher
            leftContent = "";
            rightContent = context.getString(R.string.goto_desktop);
            content = context.getString(R.string.shortcut_first_notice);
        }

        // The app name fills the format placeholder in either message.
        content = String.format(content, context.getString(R.string.app_name));

        if (noticeDialog != null && noticeDialog.isShowing()) {
            try {
                noticeDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        noticeDialog = NoticeDialogUtil.createNoticeDialog(context, title, true, content, !isForSettings, leftContent, rightContent, new NoticeDialogUtil.ButtonCallback() {

            @Override
            public void onLeftClick(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    // Ticking the checkbox and then pressing left stores not_remind; otherwise any
                    // stored value is removed. The first-launch form has no checkbox, so there
                    // doNotRemind stays false.
                    if (doNotRemind) {
                        sharedPreferences.edit().putBoolean("not_remind", true).apply();
                    } else {
                        sharedPreferences.edit().remove("not_remind").apply();
                    }
                    dialog.dismiss();
                    if (isForSettings && !TextUtils.isEmpty(via)) {
                        StatisticsBuilder.create()
                                .reset()
                                .description("创建桌面快捷方式成功")
                                .priKey1(10000)
                                .stringKey1(via)
                                .buildImmediate(context);
                    }
                }
            }

            @Override
            public void onRightClick(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    // If context is not an Activity, pressing right does nothing and the dialog
                    // stays open.
                    if (type == 1) {
                        boolean result = context instanceof Activity;
                        Log.d("NoticeUtil", "result = " + result);
                        if (result) {
                            sharedPreferences.edit().putBoolean("isHome", true).apply();
                            dialog.dismiss();
                            // 去桌面
                            ((Activity) context).finish();
                        }
                    } else {
                        // Settings open before the dialog is dismissed. The failure event is
                        // logged only when via is non-empty.
                        openPermissionSettings(context);
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(via)) {
                            // 去授权
                            StatisticsBuilder.create()
                                    .reset()
                                    .description("创建桌面快捷方式失败")
                                    .priKey1(11000)
                                    .stringKey1(via)
                                    .buildImmediate(context);
                        }
                    }
                }
            }
        }, isForSettings, isForSettings ? new NoticeDialogUtil.CheckboxCallback() {

            @Override
            public void onCheckedListener(boolean notRemind) {
                setDoNotRemind(notRemind);
            }
        } : null);
        // Shown only if a dialog was created. Touches outside it do not cancel it.
        if (noticeDialog != null && !noticeDialog.isShowing()) {
            noticeDialog.setCanceledOnTouchOutside(false);
            noticeDialog.show();
        }
    }

    private static void setDoNotRemind(boolean b) {
        ShortcutNotice.doNotRemind = b;
    }

    public static void openPermissionSettings(Context context) {
        // The key is brand and model joined by an underscore, lowercased, with spaces removed.
        // Example: brand "Foo" and model "Phone X 2" give "foo_phonex2".
        String info = (DeviceInfo.getBrand() + "_" + DeviceInfo.getModel()).trim().toLowerCase().replace(" ", "");
        Log.d("NoticeUtil", "deviceInfo = " + info);
        HomeActivityInfo activityInfo = HomeDetector.find(info);
        // The device-specific component is used only if HomeDetector finds an entry and reports it
        // available on this device.
        if (activityInfo != null && HomeDetector.isAvailable(context, activityInfo.getPackageName(), activityInfo.getClassName())) {
            Intent goSettingIntent = new Intent();
            goSettingIntent.setComponent(new ComponentName(activityInfo.getPackageName(), activityInfo.getClassName()));
            context.startActivity(goSettingIntent);
        } else {
            Intent goSettingIntent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
            // Activity.
            goSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Every SDK level takes one of these branches. Level 9 and above open the standard app
            // details screen for this package; older levels open the legacy InstalledAppDetails
            // activity.
            if (Build.VERSION.SDK_INT >= 9) {
                goSettingIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                goSettingIntent.setData(uri);
            } else if (Build.VERSION.SDK_INT <= 8) {
                // 2.2 and below
                goSettingIntent.setAction(Intent.ACTION_VIEW);
                goSettingIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                goSettingIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
            }
            // A failed launch is logged and ignored.
            try {
                context.startActivity(goSettingIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("NoticeUtil", "exception = " + e.getMessage());
            }
        }
    }

}
