/*
 * Builds and shows the permission-related dialogs. The two guide methods choose title, message and
 * button text by whether the configured package is the host app itself, then pass everything to
 * the shared showDialog overload. That overload inflates the layout, wires both buttons to the
 * DialogCallback, and handles a "never remind" checkbox whose state lives in the
 * "permission_config" SharedPreferences under per-package keys. The storage and notification
 * dialogs are built with CommonDialogBuilder and use a one-element flag so that closing without a
 * button press reports clickBack. Showing and dismissing always go through showDialog(Dialog) and
 * dismissDialog, which skip null dialogs and log exceptions.
 */
package com.galtenor.kxqp.permission;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galtenor.common.main_export.R;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.JsonFormateUtil;
import com.galtenor.kxqp.util.ResourceUtilUser;
import com.galtenor.kxqp.util.ResourceUtil;
import com.app.common.util.CommonDialogBuilder;
import com.app.common.util.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class PrDialogUtil {
    private static final String TAG = "PrDialogUtil";

    // 权限名称及其对应id
    public static final String[][] PERMISSION_NAME_ARR = new String[][]{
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
            {Manifest.permission.POST_NOTIFICATIONS, "permission_name_post_notifiction"},
    };

    /**
     * 展示权限引导提示框
     */
    public static void showGuideDialog(Context context, PrConfig dialogConfig, DialogCallback callback) {
        // A null context returns silently, so the callback is never invoked. dialogConfig must not
        // be null because its package name is read right away.
        Log.d(TAG, "showGuideDialog: ");
        if (null == context) {
            return;
        }
        Resources resources = context.getResources();
        String title = context.getString(R.string.permission_dialog_title);
        String message;
        String confirmText = context.getString(R.string.permission_dialog_btn_i_know);
        String cancelText;
        // When the target is the host package, the fixed message1 and cancel1 texts are used. For
        // any other package, message3 is formatted with that app's label and the bulleted list of
        // requested permissions.
        if (context.getPackageName().equals(dialogConfig.getPackageName())) {
            message = resources.getString(R.string.permission_dialog_message1);
            cancelText = context.getString(R.string.permission_dialog_btn_cancel1);
        } else {
            message = context.getString(R.string.permission_dialog_message3, getAppName(context, dialogConfig.getPackageName()),
                    getPermissionsMessageText(context, dialogConfig.getPermissions()));
            cancelText = context.getString(R.string.permission_dialog_btn_cancel);
        }
        // Goes through the seven-argument overload, which passes isJump as false.
        showDialog(context, title, message, confirmText, cancelText, dialogConfig, callback);
    }

    /**
     * 展示权限跳转引导提示框
     */
    public static void showGuideJumpDialog(Context context, PrConfig dialogConfig, DialogCallback callback) {
        Log.d(TAG, "showGuideJumpDialog: ");
        if (null == context) {
            return;
        }
        Resources resources = context.getResources();
        String title = context.getString(R.string.permission_dialog_title);
        String message;
        // Differs from showGuideDialog only in the jump button text, message2/message4, and isJump
        // true. Cancel visibility and cancelability then come from the jump-specific config flags,
        // and the never-remind checkbox is never offered.
        String confirmText = context.getString(R.string.permission_dialog_btn_jump);
        String cancelText;
        if (context.getPackageName().equals(dialogConfig.getPackageName())) {
            message = resources.getString(R.string.permission_dialog_message2);
            cancelText = context.getString(R.string.permission_dialog_btn_cancel1);
        } else {
            message = context.getString(R.string.permission_dialog_message4, getAppName(context, dialogConfig.getPackageName()),
                    getPermissionsMessageText(context, dialogConfig.getPermissions()));
            cancelText = context.getString(R.string.permission_dialog_btn_cancel);
        }

        showDialog(context, title, message, confirmText, cancelText, dialogConfig, true, callback);
    }

    // 获取权限信息
    private static String getPermissionsMessageText(Context context, String... permissions) {
        // Each permission becomes a string resource name. Permissions missing from
        // PERMISSION_NAME_ARR become "", and any name whose resolved id is not positive is
        // dropped.
        String[] res_ids = new String[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            res_ids[i] = permissionResIds(permissions[i]);
        }
        Resources resources = context.getResources();
        List<String> message = new ArrayList<>();
        for (String res_id : res_ids) {
            int id = ResourceUtil.getIdOfString(context, res_id);
            if (id > 0) {
                String msg = resources.getString(id);
                // Several permissions share one resource name (SEND_SMS, READ_SMS and RECEIVE_SMS
                // all map to permission_name_messages), so duplicates are removed and the list
                // keeps first-seen order.
                if (!message.contains(msg)) {
                    message.add(msg);
                }
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Every entry gets a "• " prefix and all but the last are followed by a blank line. For
        // example, two messages A and B yield "• A\n\n• B". An empty text is skipped, so an empty
        // last entry would leave the previous bullet's trailing blank line in place.
        for (int i = 0; i < message.size(); i++) {
            String text = message.get(i);
            if (!TextUtils.isEmpty(text)) {
                if (i != message.size() - 1) {
                    stringBuilder.append("• ").append(text).append("\n\n");
                } else {
                    stringBuilder.append("• ").append(text);
                }
            }
        }
        return stringBuilder.toString();
    }

    private static String permissionResIds(String permission) {
        // Linear scan where the first row whose permission matches wins. An unlisted permission
        // returns "".
        for (String[] permissionNameRs : PERMISSION_NAME_ARR) {
            if (permissionNameRs[0].equals(permission)) {
                return permissionNameRs[1];
            }
        }
        return "";
    }

    /**
     * 获取包名对应的应用名称
     */
    private static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        String appName = "";
        try {
            // If the package is not installed, NameNotFoundException is printed and "" is
            // returned, so the formatted message simply has an empty app name.
            appName = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA).applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * 展示提示框
     *
     * @param context      用于获取展示界面
     * @param title        提示标题
     * @param message      提示消息
     * @param confirmText  确认按钮的文字
     * @param cancelText   取消按钮的文字
     * @param dialogConfig 提示框配置
     * @param callback     回调
     */
    public static void showDialog(Context context, String title, String message,
                                  String confirmText, String cancelText, PrConfig dialogConfig, DialogCallback callback) {
        showDialog(context, title, message, confirmText, cancelText, dialogConfig, false, callback);
    }

    public static void showDialog(Context context, String title, String message,
                                  String confirmText, String cancelText, PrConfig config, boolean isJump, DialogCallback callback) {
        // The layout root must be a ViewGroup, since all child views are looked up from it.
        ViewGroup dialogLayout = (ViewGroup) ResourceUtilUser.getLayout(context, R.layout.permission_guide_dialog);
        View llDialogView = dialogLayout.findViewById(R.id.ll_dialog);
        llDialogView.setBackgroundResource(R.drawable.dr_border_dialog);
        TextView tvTitle = dialogLayout.findViewById(R.id.tx_title);
        tvTitle.setText(title);
        TextView tvMessage = dialogLayout.findViewById(R.id.tx_message);
        tvMessage.setText(message);
        // The root is made transparent and the window is later stretched to the full display. The
        // bordered ll_dialog view is therefore the visible card, centred on an otherwise clear
        // window.
        dialogLayout.setBackgroundColor(0x00000000);
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View checkBoxLayout = dialogLayout.findViewById(R.id.ll_check_box_never_remind);
        // A nonzero value later turns on the never-remind row. It stays 0 for jump dialogs, for
        // the host package itself, and when the cancel button is hidden.
        int isShowNoRemindInt = 0;
        boolean isShowCancelBtn;
        // 展示左侧取消按钮
        if (isJump) {
            isShowCancelBtn = config.isShowJumpCancelBtn();
            isShowNoRemindInt = 0;
        } else {
            isShowCancelBtn = config.isShowCancelBtn();
            // 展示不再提醒，得同时展示左侧按钮
            if (isShowCancelBtn) {
                // 不能是自己
                if (!context.getPackageName().equals(config.getPackageName())) {
                    // The first show for a given package only records key_first_start_<package> as
                    // false and shows no checkbox. From the second show on, the checkbox appears.
                    // For example, the first non-jump dialog for some package has no checkbox, and
                    // the next one for that package has it.
                    if (SharedPrefsUtil.getBooleanSpValue(context, "permission_config",
                            "key_first_start_" + config.getPackageName(), true)) {
                        SharedPrefsUtil.setBooleanSpValue(context, "permission_config",
                                "key_first_start_" + config.getPackageName(), false);
                    } else {
                        isShowNoRemindInt = 1;
                    }
                }
            }
        }
        int finalIsShowNoRemindInt = isShowNoRemindInt;
        TextView btnLeft = dialogLayout.findViewById(R.id.bt_cancel);
        // GONE rather than INVISIBLE, so the hidden cancel button takes no space and the confirm
        // button stands alone.
        if (!isShowCancelBtn) {
            btnLeft.setVisibility(View.GONE);
        } else {
            btnLeft.setText(cancelText);
            // Both buttons dismiss first and then notify, and a null callback is allowed here.
            btnLeft.setOnClickListener(view -> {
                dismissDialog(dialog);
                if (null != callback) {
                    callback.clickCancel();
                }
            });
        }
        TextView btnRight = dialogLayout.findViewById(R.id.bt_sure);
        btnRight.setText(confirmText);
        btnRight.setOnClickListener(view -> {
            dismissDialog(dialog);
            if (null != callback) {
                callback.clickSure();
            }
        });

        btnRight.setText(confirmText);

        // The checkbox row may be absent from the layout, in which case the feature is skipped.
        // Tapping anywhere on the row toggles the box.
        if (null != checkBoxLayout && finalIsShowNoRemindInt != 0) {
            // 展示不再提醒
            checkBoxLayout.setVisibility(View.VISIBLE);
            CheckBox checkBox = dialogLayout.findViewById(R.id.check_box_never_remind);
            if (null != checkBox) {
                checkBoxLayout.setOnClickListener(view -> checkBox.setChecked(!checkBox.isChecked()));
                // The choice is saved on every dismissal, whether by either button or by the back
                // key. It is saved only when the box is checked, so an unchecked box never clears
                // an earlier true under key_never_mind_<package>.
                dialog.setOnDismissListener(dialogInterface -> {
                    if (checkBox.isChecked()) {
                        SharedPrefsUtil.setBooleanSpValue(context, "permission_config",
                                "key_never_mind_" + config.getPackageName(), true);
                    }
                });
            }
        }
        dialog.setContentView(dialogLayout);
        // Whether the back key closes the dialog comes from the jump or normal config flag.
        // Touching outside never closes it.
        if (isJump) {
            dialog.setCancelable(config.isJumpCancelable());
        } else {
            dialog.setCancelable(config.isCancelable());
        }
        dialog.setCanceledOnTouchOutside(false);
        // Only a cancel, meaning the back key while cancelable, reaches clickBack. Button
        // dismissals call dismiss, which does not fire the cancel listener, so each path reports
        // exactly one event.
        dialog.setOnCancelListener(dialogInterface -> {
            if (null != callback) {
                callback.clickBack();
            }
        });
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The window is centred and given the display's full width and height, taken from the
            // WindowManager of the inflated layout's context.
            WindowManager windowManager = (WindowManager) dialogLayout.getContext().getSystemService(Context.WINDOW_SERVICE);
            lp.width = windowManager.getDefaultDisplay().getWidth();
            lp.height = windowManager.getDefaultDisplay().getHeight();
            dialogWindow.setAttributes(lp);
        }
        showDialog(dialog);
    }

    /**
     * 展示存储权限dialog
     */
    public static void showStorageDialog(Context context, DialogCallback callback) {
        // A one-element array lets the anonymous callback flip the flag. Each button clears it
        // before dismissing, so the dismiss listener, which fires on every close, calls clickBack
        // only for closes without a button, such as the back key or an outside touch. callback is
        // dereferenced without a check and must not be null.
        final boolean[] shouldCallBack = new boolean[]{true};
        Dialog dialog = new CommonDialogBuilder.Builder()
                .setTitle(context.getString(R.string.permission_storage_title))
                .setContent(context.getString(R.string.permission_storage_content))
                .setLeftText(context.getString(R.string.permission_storage_not_now))
                .setRightText(context.getString(R.string.permission_storage_setting))
                .setCallback(new CommonDialogBuilder.ClickCallback() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        shouldCallBack[0] = false;
                        PrDialogUtil.dismissDialog(dialog);
                        callback.clickCancel();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        shouldCallBack[0] = false;
                        PrDialogUtil.dismissDialog(dialog);
                        callback.clickSure();
                    }
                }).build(context);
        // The dismiss listener is attached only when build returns a dialog. showDialog ignores a
        // null dialog as well.
        if (null != dialog) {
            dialog.setOnDismissListener(dialog1 -> {
                if (shouldCallBack[0]) {
                    callback.clickBack();
                }
            });
        }
        showDialog(dialog);
    }

    public static void showPostNotificationDialog(Context context, DialogCallback callback) {
        // Same flag pattern as showStorageDialog; only the content text differs.
        final boolean[] shouldCallBack = new boolean[]{true};
        Dialog dialog = new CommonDialogBuilder.Builder()
                .setTitle(context.getString(R.string.permission_storage_title))
                .setContent(context.getString(R.string.permission_content_notification))
                .setLeftText(context.getString(R.string.permission_storage_not_now))
                .setRightText(context.getString(R.string.permission_storage_setting))
                .setCallback(new CommonDialogBuilder.ClickCallback() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        shouldCallBack[0] = false;
                        PrDialogUtil.dismissDialog(dialog);
                        callback.clickCancel();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        shouldCallBack[0] = false;
                        PrDialogUtil.dismissDialog(dialog);
                        callback.clickSure();
                    }
                }).build(context);
        if (null != dialog) {
            dialog.setOnDismissListener(dialog1 -> {
                if (shouldCallBack[0]) {
                    callback.clickBack();
                }
            });
        }
        showDialog(dialog);
    }

    public static void showPostNotificationDialog2(Context context, String packageName, DialogCallback callback) {
        // Same flag pattern as above, and it also reports statistics events with key1 142000 and
        // the package name as JSON. key2 is 1 when shown, 2 on the right button, and 3 on the left
        // button or on a close without a button.
        final boolean[] shouldCallBack = new boolean[]{true};
        Dialog dialog = new CommonDialogBuilder.Builder()
                .setTitle(context.getString(R.string.hint))
                .setContent(ResourceUtilUser.getFormatString(context, R.string.dialog_active_notification_content, AppUtil.getAppName(context, packageName)))
                .setLeftText(context.getString(R.string.cancel))
                .setRightText(context.getString(R.string.ok))
                .setCallback(new CommonDialogBuilder.ClickCallback() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        shouldCallBack[0] = false;
                        PrDialogUtil.dismissDialog(dialog);
                        callback.clickCancel();
                        //埋点
                        StatisticsBuilder.getInstance()
                                .builder()
                                .setPriKey1(142000)
                                .setPriKey2(3)
                                .setStringKey1(JsonFormateUtil.sBuilder().addElements("pkg", packageName).build())
                                .build(context);
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        shouldCallBack[0] = false;
                        PrDialogUtil.dismissDialog(dialog);
                        callback.clickSure();
                        //埋点
                        StatisticsBuilder.getInstance()
                                .builder()
                                .setPriKey1(142000)
                                .setPriKey2(2)
                                .setStringKey1(JsonFormateUtil.sBuilder().addElements("pkg", packageName).build())
                                .build(context);
                    }
                }).build(context);
        if (null != dialog) {
            // Back key and outside touches cannot close this dialog, so the clickBack branch runs
            // only when it is dismissed some other way than its buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(dialog1 -> {
                if (shouldCallBack[0]) {
                    callback.clickBack();
                    //埋点
                    StatisticsBuilder.getInstance()
                            .builder()
                            .setPriKey1(142000)
                            .setPriKey2(3)
                            .setStringKey1(JsonFormateUtil.sBuilder().addElements("pkg", packageName).build())
                            .build(context);
                }
            });
        }
        // The shown event is recorded after showDialog returns, even if the dialog was null or
        // show threw and was only logged.
        showDialog(dialog);
        //埋点
        StatisticsBuilder.getInstance()
                .builder()
                .setPriKey1(142000)
                .setPriKey2(1)
                .setStringKey1(JsonFormateUtil.sBuilder().addElements("pkg", packageName).build())
                .build(context);
    }

    /**
     * Shows only a dialog that is not already showing, so repeated calls are harmless. Any
     * exception from show is logged and not rethrown.
     */
    public static void showDialog(Dialog dialog) {
        try {
            if (null != dialog) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "showDialog()", e);
        }
    }

    /**
     * Dismisses only a showing dialog. Any exception from dismiss is logged and not rethrown, so
     * callers can call it unconditionally from click handlers.
     */
    public static void dismissDialog(Dialog dialog) {
        try {
            if (null != dialog) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "dismissDialog()", e);
        }
    }

    /**
     * A class with empty default methods rather than an interface, so callers override only the
     * events they need.
     */
    public static class DialogCallback {

        public void clickSure() {
        }

        public void clickCancel() {
        }

        public void clickBack() {
        }
    }

}
