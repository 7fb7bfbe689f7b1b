/*
 * Builds and shows a full-window permission prompt with a title, a message, a confirm button, an
 * optional cancel button and an optional "never remind" checkbox row. The guide and jump entry
 * points each choose a message. When the target package is the calling app itself, a generic
 * message is used. For any other package, the message names that app and lists its permissions as
 * bullets. Both entry points end in showConfiguredDialog, where the jumpToSetting flag decides
 * which PermissionConfig settings control the cancel button and back-key cancelling. Button clicks
 * dismiss the dialog and then call the matching DialogCallback method.
 */
package com.app.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.DensityUtil;
import com.galtenor.resources.Resources2;

import java.util.ArrayList;
import java.util.List;

public class PermissionDialogUtil {

    private final static String LOG_TAG = "PRDialogUtil";

    /**
     * 权限标签对应Key
     */
    public static final String[][] permissionLabelKeys = {
            {Manifest.permission.WRITE_EXTERNAL_STORAGE, "permission_name_folder"},
            {Manifest.permission.ACCESS_FINE_LOCATION, "permission_name_location"},
            {Manifest.permission.READ_CALENDAR, "permission_name_calendar"},
            {Manifest.permission.CAMERA, "permission_name_camera"},
            {Manifest.permission.BODY_SENSORS, "permission_name_sensor"},
            {Manifest.permission.READ_CONTACTS, "permission_name_contacts"},
            {Manifest.permission.RECORD_AUDIO, "permission_name_recorder"},
            {Manifest.permission.RECEIVE_SMS, "permission_name_messages"},
            {Manifest.permission.SEND_SMS, "permission_name_messages"},
            {Manifest.permission.READ_SMS, "permission_name_messages"},
            {Manifest.permission.RECEIVE_MMS, "permission_name_messages"},
            {Manifest.permission.RECEIVE_WAP_PUSH, "permission_name_messages"},
            {Manifest.permission.PROCESS_OUTGOING_CALLS, "permission_name_phone"},
            {Manifest.permission.READ_PHONE_STATE, "permission_name_phone"},
            {Manifest.permission.READ_CALL_LOG, "permission_name_calllog"},
            {Manifest.permission.WRITE_CALL_LOG, "permission_name_calllog"},
    };

    /**
     * 显示权限引导弹窗
     */
    public static void showGuideDialog(Context context,@NonNull PermissionConfig config, final DialogCallback dialogCallback) {
        Log.d(LOG_TAG, "showGuideDialog: ");
        // A null context returns silently, so no dialog appears and no callback method is ever
        // invoked.
        if(context == null) {
            return;
        }
        Resources resources = context.getResources();
        String title = context.getString(Resources2.StringIds.permission_dialog_title);
        String confirmContent = context.getString(Resources2.StringIds.permission_dialog_btn_i_know);
        String backContent;
        String content;
        // When the config targets the calling app, message1 and cancel1 are used; otherwise
        // message3 is formatted with two arguments, the target app's label and the bulleted
        // permission list.
        if(context.getPackageName().equals(config.getPackageName())){
            content = resources.getString(Resources2.StringIds.permission_dialog_message1);
            backContent = context.getString(Resources2.StringIds.permission_dialog_btn_cancel1);
        } else {
            content = context.getString(Resources2.StringIds.permission_dialog_message3, getAppLabel(context, config.getPackageName()), joinPermissionLabels(context, config.getPermissions()));
            backContent = context.getString(Resources2.StringIds.permission_dialog_btn_cancel);
        }
        // Goes through showPermissionDialog, which passes jumpToSetting as false, so the guide
        // cancel settings apply and the never-remind row may appear.
        PermissionDialogUtil.showPermissionDialog(context, title, content, confirmContent, backContent, config, dialogCallback);
    }

    /**
     * 显示跳转到授权弹窗
     */
    public static void showGuideJumpDialog(Context context,@NonNull PermissionConfig config, final DialogCallback dialogCallback) {
        Log.d(LOG_TAG, "showGuideJumpDialog: ");
        if(context == null) {
            return;
        }
        Resources resources = context.getResources();
        String title = context.getString(Resources2.StringIds.permission_dialog_title);
        String confirmContent = context.getString(Resources2.StringIds.permission_dialog_btn_jump);
        String backContent;
        String content;
        // Same branching as the guide dialog, but with message2 or message4 and the jump button
        // text for confirm.
        if(context.getPackageName().equals(config.getPackageName())){
            content = resources.getString(Resources2.StringIds.permission_dialog_message2);
            backContent = context.getString(Resources2.StringIds.permission_dialog_btn_cancel1);
        } else {
            content = context.getString(Resources2.StringIds.permission_dialog_message4, getAppLabel(context, config.getPackageName()), joinPermissionLabels(context, config.getPermissions()));
            backContent = context.getString(Resources2.StringIds.permission_dialog_btn_cancel);
        }
        // Passes jumpToSetting as true, so the jump settings from config apply and the
        // never-remind row is always hidden.
        PermissionDialogUtil.showConfiguredDialog(context, title, content, confirmContent, backContent, config, true, dialogCallback);
    }


    /**
     * 拼接未授权权限的名称列表
     *
     * @param notApproved 未授权的权限
     */
    private static String joinPermissionLabels(Context context, String... notApproved) {
        // First pass maps each permission to its string-resource name through permissionLabelKeys;
        // a permission missing from the table gets an empty key.
        String[] notConfirmed = new String[notApproved.length];
        for(int i = 0; i < notApproved.length; i++) {
            notConfirmed[i] = getPermissionLabelKey(notApproved[i]);
        }
        final Resources resources = context.getResources();
        List<String> notConfirmedLabels = new ArrayList<>();
        for(int i = 0; i < notConfirmed.length; i++) {
            String labelKey = notConfirmed[i];
            //权限名称对应的key
            int id = DensityUtil.getStringIdByName(context, labelKey);
            // A label is used only when the lookup yields a positive id, and repeated labels are
            // dropped because several permissions share one key. For example, SEND_SMS, READ_SMS
            // and CAMERA resolve to the messages and camera keys and give two labels.
            if(id > 0) {
                String label = resources.getString(id);
                if(!notConfirmedLabels.contains(label)){
                    notConfirmedLabels.add(label);
                }
            }
        }
        StringBuilder notConfirmedLabelsContent = new StringBuilder();
        for(int i = 0; i < notConfirmedLabels.size(); i++) {
            String label = notConfirmedLabels.get(i);
            if(TextUtils.isEmpty(label)) {
                continue;
            }
            // Entries are separated by a blank line with no separator after the last, so two
            // labels A and B become "• A\n\n• B".
            if(i != notConfirmedLabels.size() - 1) {
                notConfirmedLabelsContent.append("• ").append(label).append("\n\n");
            } else {
                notConfirmedLabelsContent.append("• ").append(label);
            }
        }
        return notConfirmedLabelsContent.toString();
    }

    private static String getPermissionLabelKey(String permission) {
        // Linear scan of the table where the first row whose permission string is equal wins;
        // several permissions intentionally share one label key.
        for(String[] permissionKey : permissionLabelKeys) {
            if(permissionKey[0].equals(permission)) {
                return permissionKey[1];
            }
        }
        return "";
    }

    private static String getAppLabel(Context context, String pkgName) {
        String appLabel = "";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // If the package is not installed, the stack trace is printed and the empty default is
        // returned, so the message is formatted without an app name.
        try {
            packageInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            appLabel = applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appLabel;
    }

    /**
     * Every method is an empty no-op, so callers override only what they need. onConfirm follows
     * the confirm click, onCancel follows the cancel click, and onClose follows a back-key cancel.
     */
    public static class DialogCallback {

        /**
         * 确定按钮回调
         */
        public void onConfirm() {

        }

        /**
         * 取消按钮回调
         */
        public void onCancel() {

        }

        /**
         * 关闭回调
         */
        public void onClose() {

        }
    }

    /**
     * 显示权限提示弹窗：
     * 标题
     * 内容
     * 确定提示语
     * 取消提示语
     */
    public static void showPermissionDialog(final Context context, String titleContent, String contentContent,
                                            String confirmContent, String bacContent,
                                            @NonNull PermissionConfig config, final DialogCallback dialogCallback) {
        showConfiguredDialog(context, titleContent, contentContent, confirmContent, bacContent, config, false, dialogCallback);
    }

    public static void showConfiguredDialog(final Context context, String titleContent, String contentContent,
                                            String confirmContent, String bacContent,
                                            @NonNull PermissionConfig config, boolean jumpToSetting, final DialogCallback dialogCallback) {
        // The inflated layout must contain ll_dialog, tx_title, tx_message, bt_cancel and bt_sure,
        // because those lookups are used without null checks; only the never-remind row and its
        // checkbox are checked.
        ViewGroup dialogView = (ViewGroup) ResourceUtil.inflateLayout(context, Resources2.LayoutIds.permission_guide_dialog);
        View llDialog = dialogView.findViewById(Resources2.ViewIds.ll_dialog);
        llDialog.setBackgroundResource(Resources2
                .DrawableIds.dr_border_dialog);

        TextView tvTitle = dialogView.findViewById(Resources2.ViewIds.tx_title);
        tvTitle.setText(titleContent);


        TextView tvContent = dialogView.findViewById(Resources2.ViewIds.tx_message);
        tvContent.setText(contentContent);

        // The root is made transparent so that, once the window fills the screen, only the
        // bordered ll_dialog panel shows a background.
        dialogView.setBackgroundColor(Color.TRANSPARENT);
        final Dialog popTimeOutDialog = new Dialog(context, Resources2.StyleIds
                .pop_custom_dialog_theme);
        // Starts as true and is cleared on every path where the row must stay hidden.
        boolean needNeverRemind = true;
        boolean needBackBtn;
        TextView btBack = null;
        CheckBox checkBoxNeverRemind = null;
        View linearNeverRemind = dialogView.findViewById(Resources2.ViewIds.ll_check_box_never_remind);
        if (jumpToSetting) {
            // Jump dialogs take their cancel-button visibility from the jump setting and never
            // show the never-remind row.
            needBackBtn = config.showJumpCancelButton();
            needNeverRemind = false;
        } else {
            needBackBtn = config.showGuideCancelButton();
            // For guide dialogs, the row is considered only when a cancel button is shown and the
            // target package is another app.
            if (needBackBtn && !context.getPackageName().equals(config.getPackageName())) {
                // 首次启动时不显示“不再提醒”
                boolean showNeverRemind = SharedPrefsHelper
                        .getBoolean(context, "permission_config", "key_first_start_" + config.getPackageName(), true);
                // The first-start flag defaults to true. The first guide dialog for a package
                // flips it to false and hides the row, so the row appears only from the second
                // such dialog onwards.
                if (showNeverRemind) {
                    SharedPrefsHelper.putBoolean2(context, "permission_config", "key_first_start_" + config
                            .getPackageName(), false);
                    needNeverRemind = false;
                }
            } else {
                needNeverRemind = false;
            }
        }

        btBack = (TextView) dialogView.findViewById(Resources2.ViewIds.bt_cancel);
        if (!needBackBtn) {
            btBack.setVisibility(View.GONE);
        } else {
            btBack.setText(bacContent);
            // The dialog is dismissed before the callback runs, so the dismiss listener, if set,
            // fires as part of the same click.
            btBack.setOnClickListener(v -> {
                dismissDialog2(popTimeOutDialog);
                if (dialogCallback != null) {
                    dialogCallback.onCancel();
                }
            });
        }
        TextView btForceTryAgain = (TextView) dialogView.findViewById(Resources2.ViewIds.bt_sure);
        btForceTryAgain.setText(confirmContent);
        btForceTryAgain.setOnClickListener(v -> {
            dismissDialog2(popTimeOutDialog);
            if (dialogCallback != null) {
                dialogCallback.onConfirm();
            }
        });
        btForceTryAgain.setText(confirmContent);

        // The row is made visible only when the layout contains it and needNeverRemind survived
        // the checks above; otherwise it keeps whatever visibility the layout gives it.
        if (linearNeverRemind != null && needNeverRemind) {
            linearNeverRemind.setVisibility(View.VISIBLE);
            checkBoxNeverRemind = (CheckBox) dialogView.findViewById(Resources2.ViewIds
                    .check_box_never_remind);
            if (checkBoxNeverRemind != null) {
                final CheckBox finalCheckBoxNeverRemind = checkBoxNeverRemind;
                // Tapping anywhere in the row toggles the checkbox, so the label text is clickable
                // too.
                linearNeverRemind.setOnClickListener(v -> finalCheckBoxNeverRemind.setChecked(!finalCheckBoxNeverRemind
                        .isChecked()));

                final CheckBox finalCheckBoxNeverRemind1 = checkBoxNeverRemind;
                // The choice is saved on any dismissal, whether by confirm, cancel or back key.
                // Only a checked box writes true, and unchecking never resets an earlier true.
                popTimeOutDialog.setOnDismissListener(dialog -> {
                    if (finalCheckBoxNeverRemind1.isChecked()) {
                        SharedPrefsHelper.putBoolean2(context, "permission_config", "key_never_mind_" + config
                                .getPackageName(), true);
                    }
                });
            }
        }

        popTimeOutDialog.setContentView(dialogView);
        // Cancelability decides whether the back key can close the dialog, using the setting that
        // matches the dialog kind.
        if (jumpToSetting) {
            popTimeOutDialog.setCancelable(config.isJumpCancelable());
        } else {
            popTimeOutDialog.setCancelable(config.isGuideCancelable());
        }
        // Outside touches never cancel, so the back key is the only cancel path, and only when the
        // dialog is cancelable.
        popTimeOutDialog.setCanceledOnTouchOutside(false);
        // The cancel listener fires on cancel but not on the plain dismiss done by the buttons, so
        // onClose never accompanies onConfirm or onCancel.
        popTimeOutDialog.setOnCancelListener(dialog -> {
            if (dialogCallback != null) {
                dialogCallback.onClose();
            }
        });
        Window dialogWindow = popTimeOutDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            // 获取窗口参数
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // 获取管理器
            Context context2 = dialogView.getContext();
            // The window is sized to the default display's full width and height, so the
            // transparent root covers the screen and the centred panel sits in the middle.
            WindowManager m = (WindowManager) context2.getSystemService
                    (Context.WINDOW_SERVICE);
            // 获取手机屏幕的宽高
            lp.width = m.getDefaultDisplay().getWidth();
            lp.height = m.getDefaultDisplay().getHeight();
            dialogWindow.setAttributes(lp);
        }
        showDialog2(popTimeOutDialog);
    }


    /**
     * 显示弹窗
     */
    public static void showDialog2(Dialog dialog) {
        // The try block means an exception from show is logged rather than thrown to the caller,
        // and the isShowing check makes a repeated call a no-op.
        try {
            if (dialog == null) {
                return;
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "showDialog()", e);
        }
    }

    /**
     * 隐藏弹窗
     */
    public static void dismissDialog2(Dialog dialog) {
        // The dialog is dismissed only while it is showing, so calling this again, or after a
        // back-key cancel, does nothing, and any exception is logged rather than thrown.
        try {
            if (dialog == null) {
                return;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "dismissDialog()", e);
        }
    }
}
