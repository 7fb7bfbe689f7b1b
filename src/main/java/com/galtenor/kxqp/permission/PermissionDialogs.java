/*
 * Builds and shows permission-related dialogs and reports how each one closed through a Callback.
 * The guide entry points choose the title, button and message strings depending on whether the
 * target package is this app itself. For another package they also format in that package's label
 * and a deduplicated bullet list of its permission names. They then hand off to buildGuideDialog,
 * which inflates the layout and wires the buttons, the "never remind" checkbox and back-press
 * handling. Three more dialogs come from CustomDialog.Builder and use a flag to tell button closes
 * apart from other closes, and "never remind" choices are stored per package in the
 * permission_config preferences.
 */
package com.galtenor.kxqp.permission;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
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

import com.galtenor.kxqp.top.R;
import com.galtenor.kxqp.util.PackageUtil;
import com.galtenor.kxqp.util.ResourceUtil;
import com.tellatia.l6v.dragsort.CustomDialog;
import app.prefs.SpManager;
import com.galtenor.kxqp.util.DensityUtil;
import stat.StatReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限弹窗
 */
public class PermissionDialogs {

    /**
     * Falls back to an empty label when the package manager cannot find the package, so the
     * formatted messages below still build without a name.
     */
    private static String getAppLabel(Context context, String pkg) {
        String name = "";
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getPackageInfo(pkg, PackageManager.GET_META_DATA).applicationInfo;
            name = appInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * 构造权限列出列表
     *
     * @param ctx         context
     * @param permissions 权限组
     * @return 权限列表
     */
    private static String buildPermissionList(Context ctx, String... permissions) {
        // First pass: each permission is mapped to a string resource name through
        // permissionNameResources, and any permission missing from that table gets an empty name.
        String[] names = new String[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            names[i] = getPermissionNameResource(permissions[i]);
        }


        //保证内容不重复
        Resources resources = ctx.getResources();
        // Deduplication compares the resolved text, not the permission. For example, SEND_SMS and
        // READ_SMS both map to permission_name_messages and produce a single bullet. Names whose
        // id lookup is not positive are dropped.
        List<String> nameList = new ArrayList<>();
        for (int i = 0, len = names.length; i < len; i++) {
            String resName = names[i];
            int stringId = DensityUtil.getStringId(ctx, resName);
            if (stringId > 0) {
                String name = resources.getString(stringId);
                if (!nameList.contains(name)) {
                    nameList.add(name);
                }
            }
        }
        // Entries become bullet lines separated by a blank line, with nothing after the last one.
        // For two names A and B the result is "• A", a blank line, then "• B".
        StringBuilder permissionList = new StringBuilder();
        for (int i = 0, size = nameList.size(); i < size; i++) {
            String name = nameList.get(i);
            if (!TextUtils.isEmpty(name)) {
                if (i != size - 1) {
                    permissionList.append("\u2022 ").append(name).append("\n\n");
                } else {
                    permissionList.append("\u2022 ").append(name);
                }
            }
        }
        return permissionList.toString();
    }

    /**
     * Maps a permission to the name of its display string resource. Several permissions share one
     * name, so a group such as the SMS permissions collapses into one entry once
     * buildPermissionList resolves and deduplicates the text.
     */
    public static final String[][] permissionNameResources = new String[][]{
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
        {Manifest.permission.POST_NOTIFICATIONS, "permission_name_post_notification"}
    };

    /**
     * Linear scan in which the first row whose permission matches wins. A permission with no row
     * yields an empty name.
     */
    private static String getPermissionNameResource(String permission) {
        for (String[] item : permissionNameResources) {
            if (item[0].equals(permission)) {
                return item[1];
            }
        }
        return "";
    }

    /**
     * 关闭dialog
     *
     * @param pop dialog
     */
    public static void dismissDialog(Dialog pop) {
        // Dismisses only a dialog that is currently showing. Any exception is logged rather than
        // thrown, so the button handlers still reach their callback afterwards.
        try {
            if (pop != null && pop.isShowing()) {
                pop.dismiss();
            }
        } catch (Exception e) {
            Log.e("PrDialogUtil", "dismissDialog()", e);
        }
    }

    /**
     * 显示dialog
     *
     * @param pop dialog
     */
    public static void showDialog(Dialog pop) {
        // Shows only a non-null dialog that is not already visible, and logs instead of throwing
        // if showing fails.
        try {
            if (pop != null && !pop.isShowing()) {
                pop.show();
            }
        } catch (Exception e) {
            Log.e("PrDialogUtil", "showDialog()", e);
        }
    }

    /**
     * 权限说明的对话框
     *
     * @param context       context
     * @param title         对话框标题
     * @param message       消息内容
     * @param okButtonName  确定按钮名称
     * @param noButtonName  取消按钮名称
     * @param callback      回调
     * @param prConfig      配置信息
     */
    public static void showGuideDialog(Context context, String title, String message, String okButtonName, String noButtonName, @NonNull PrConfig prConfig, Callback callback) {
        // Non-intercept path: the cancel button and cancelable flags come from the normal PrConfig
        // settings, and the "never remind" row may appear.
        buildGuideDialog(context, title, message, okButtonName, noButtonName, prConfig, false, callback);
    }

    /**
     * 构造对话框的
     *
     * @param context            context
     * @param title              标题
     * @param message            内容
     * @param ok                 确定按钮名称
     * @param no                 取消按钮名称
     * @param prConfig           配置信息，拦截时使用拦截相关配置，否则使用正常配置
     * @param isJumpIntercept    是否是拦截获取权限
     * @param callback           回调
     */
    public static void buildGuideDialog(Context context, String title, String message, String ok, String no, @NonNull PrConfig prConfig, boolean isJumpIntercept, Callback callback) {
        // The root view gets a transparent background and the inner ll_dialog gets the bordered
        // drawable. Because the window is later sized to the whole display, only that bordered
        // card looks like the dialog.
        ViewGroup view = (ViewGroup) ResourceUtil.inflate(context, R.layout.permission_guide_dialog);

        View llDialog = view.findViewById(R.id.ll_dialog);
        llDialog.setBackgroundResource(R.drawable.dr_border_dialog);

        ( (TextView) view.findViewById(R.id.tx_title) ).setText(title);
        ( (TextView) view.findViewById(R.id.tx_message) ).setText(message);
        view.setBackgroundColor(Color.TRANSPARENT);

        Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View llNeverRemind = view.findViewById(R.id.ll_check_box_never_remind);
        boolean hasCancelBtn;
        boolean showNeverRemind = false;
        // On the intercept path only the jump cancel setting matters and "never remind" stays
        // hidden. On the normal path the row is considered only when a cancel button is shown and
        // the target package is not this app.
        if (isJumpIntercept) {
            hasCancelBtn = prConfig.isShowJumpCancelBtn();
        } else {
            hasCancelBtn = prConfig.isShowCancelBtn();
            if (hasCancelBtn && !context.getPackageName().equals(prConfig.getPackageName())) {
                // 首次启动不显示"不再提示"，之后才显示
                showNeverRemind = true;
                // The key defaults to true, so the first call for a package writes false and keeps
                // the row hidden. For package X, the first call stores key_first_start_X as false
                // and shows no checkbox, and every later call reads false and shows it.
                if (SpManager.getSpBoolean(context, "permission_config",
                        "key_first_start_" + prConfig.getPackageName(), true)) {
                    SpManager.putSpBoolean(context, "permission_config",
                            "key_first_start_" + prConfig.getPackageName(), false);
                    showNeverRemind = false;
                }
            }
        }

        TextView cancel = view.findViewById(R.id.bt_cancel);
        // A hidden cancel button gets neither text nor a listener.
        if (!hasCancelBtn) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(no);
            // Dismissing by code does not fire the cancel listener set below, so a button press
            // never also triggers onGuideCancel.
            cancel.setOnClickListener(v -> onCancelClick(dialog, callback, v));
        }

        TextView sure = view.findViewById(R.id.bt_sure);
        sure.setText(ok);
        sure.setOnClickListener(v -> onSureClick(dialog, callback, v));
        sure.setText(ok);

        //是否显示不再提示
        if (llNeverRemind != null && showNeverRemind) {
            llNeverRemind.setVisibility(View.VISIBLE);
            CheckBox checkBox = view.findViewById(R.id.check_box_never_remind);
            if (checkBox != null) {
                llNeverRemind.setOnClickListener(v -> toggleCheckBox(checkBox, v));
                // The dismiss listener runs on every close, whether from a button or a back press.
                // It saves only a checked box, so leaving the box unchecked never clears an
                // earlier stored choice.
                dialog.setOnDismissListener(dismissed -> saveNeverRemindChoice(checkBox, context, prConfig, dismissed));
            }
        }

        dialog.setContentView(view);
        // Back-press cancelling follows whichever config flag matches the path, the jump flag for
        // intercept and the normal flag otherwise.
        if (isJumpIntercept) {
            dialog.setCancelable(prConfig.isJumpCancelable());
        } else {
            dialog.setCancelable(prConfig.isCancelable());
        }
        // Taps outside the card never close it, which matters because the window covers the whole
        // screen.
        dialog.setCanceledOnTouchOutside(false);
        // Runs only when the dialog is cancelled, which means a back press while cancelable, and
        // reports that close as onDismiss.
        dialog.setOnCancelListener(canceled -> onGuideCancel(callback, canceled));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            WindowManager wm = ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE));
            // The window is stretched to the full display size so the transparent root spans the
            // screen and the layout can centre the card.
            layoutParams.width = wm.getDefaultDisplay().getWidth();
            layoutParams.height = wm.getDefaultDisplay().getHeight();
            window.setAttributes(layoutParams);
        }

        showDialog(dialog);
    }

    /**
     * 权限弹框
     *
     * @param context context
     * @param config  配置信息
     * @param cb      回调函数
     */
    public static void showPermissionDialog(Context context, @NonNull PrConfig config, Callback cb) {
        // A null context returns without showing anything and without calling any callback.
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        String title = context.getString(R.string.permission_dialog_title);
        String ok = context.getString(R.string.permission_dialog_btn_i_know);
        String message;
        String no;
        // When the config targets this app itself, a fixed message and a different cancel label
        // are used. Otherwise the message is formatted with the target app's label and its
        // permission list.
        if (context.getPackageName().equals(config.getPackageName())) {
            message = resources.getString(R.string.permission_dialog_message1);
            no = context.getString(R.string.permission_dialog_btn_cancel1);
        } else {
            // message3 receives the app label and the bullet list as its two format arguments.
            message = context.getString(R.string.permission_dialog_message3, getAppLabel(context, config.getPackageName()),
                buildPermissionList(context, config.getPermissions()));
            no = context.getString(R.string.permission_dialog_btn_cancel);
        }
        showGuideDialog(context, title, message, ok, no, config, cb);
    }

    /**
     * 本地拦截权限弹框
     *
     * @param context context
     * @param config  配置信息
     * @param cb      回调函数
     */
    public static void showJumpPermissionDialog(Context context, @NonNull PrConfig config, Callback cb) {
        // Same selection logic as showPermissionDialog, but with the jump button text and
        // message2/message4. It goes straight to buildGuideDialog with the intercept flag set, so
        // the jump cancel settings apply.
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        String title = context.getString(R.string.permission_dialog_title);
        String ok = context.getString(R.string.permission_dialog_btn_jump);
        String message;
        String no;
        if (context.getPackageName().equals(config.getPackageName())) {
            message = resources.getString(R.string.permission_dialog_message2);
            no = context.getString(R.string.permission_dialog_btn_cancel1);
        } else {
            message = context.getString(R.string.permission_dialog_message4, getAppLabel(context, config.getPackageName()),
                buildPermissionList(context, config.getPermissions()));
            no = context.getString(R.string.permission_dialog_btn_cancel);
        }
        buildGuideDialog(context, title, message, ok, no, config, true, cb);
    }

    /**
     * 显示通知权限弹框
     *
     * @param context  context
     * @param callback 回调函数
     */
    public static void showNotificationPermissionDialog(Context context, @NonNull Callback callback) {
        // A one-element array lets the listeners below change the flag, since a lambda can capture
        // only effectively final locals. It starts true and stays true only if neither button was
        // pressed. Each button clears it before dismissing, because dismissDialog fires the
        // dismiss listener at once, so onDismiss runs only for dismissals that did not come from a
        // button.
        boolean[] openSetting = {true};
        CustomDialog.Builder builder = new CustomDialog.Builder();
        Dialog pop = builder
            .setTitle(context.getString(R.string.permission_storage_title))
            .setMessage(context.getString(R.string.permission_content_notification))
            .setLeftText(context.getString(R.string.permission_storage_not_now))
            .setRightText(context.getString(R.string.permission_storage_setting))
            .setActionListener(new CustomDialog.ActionListener() {
                @Override
                public void onPositive(Dialog dialog) {
                    openSetting[0] = false;
                    dismissDialog(dialog);
                    callback.onConfirm();
                }

                @Override
                public void onNegative(Dialog dialog) {
                    openSetting[0] = false;
                    dismissDialog(dialog);
                    callback.onReject();
                }
            }).show(context);

        // The builder result may be null, so the dismiss listener is attached only after a null
        // check. showDialog also tolerates null.
        if (pop != null) {
            pop.setOnDismissListener(dialog -> {
                if (openSetting[0]) {
                    callback.onDismiss();
                }
            });
        }
        showDialog(pop);
    }

    /**
     * 显示存储权限弹框
     *
     * @param context  context
     * @param callback 回调函数
     */
    public static void showStoragePermissionDialog(Context context, @NonNull Callback callback) {

        // Uses the same one-element flag scheme as the notification dialog: the buttons clear it,
        // so onDismiss fires only for other closes.
        boolean[] openSetting = {true};
        CustomDialog.Builder builder = new CustomDialog.Builder();
        Dialog pop = builder
            .setTitle(context.getString(R.string.permission_storage_title))
            .setMessage(context.getString(R.string.permission_storage_content))
            .setLeftText(context.getString(R.string.permission_storage_not_now))
            .setRightText(context.getString(R.string.permission_storage_setting))
            .setActionListener(new CustomDialog.ActionListener() {
                @Override
                public void onPositive(Dialog dialog) {
                    openSetting[0] = false;
                    dismissDialog(dialog);
                    callback.onConfirm();
                }

                @Override
                public void onNegative(Dialog dialog) {
                    openSetting[0] = false;
                    dismissDialog(dialog);
                    callback.onReject();
                }
            }).show(context);

        if (pop != null) {
            pop.setOnDismissListener(dialog -> {
                if (openSetting[0]) {
                    callback.onDismiss();
                }
            });
        }
        showDialog(pop);
    }

    /**
     * 显示激活通知栏弹框
     *
     * @param context     context
     * @param packageName 应用包名
     * @param callback    回调函数
     */
    public static void showActiveNotificationDialog(Context context, String packageName, @NonNull Callback callback) {

        // Same flag scheme as above. In addition, every outcome here is also reported to
        // StatReporter under event 142000.
        boolean[] openSetting = {true};
        CustomDialog.Builder builder = new CustomDialog.Builder();
        Dialog pop = builder
            .setTitle(context.getString(R.string.hint))
            .setMessage(ResourceUtil.getFormattedString(context, R.string.dialog_active_notification_content,
                PackageUtil.getAppLabel(context, packageName)))
            .setLeftText(context.getString(R.string.cancel))
            .setRightText(context.getString(R.string.ok))
            .setActionListener(new CustomDialog.ActionListener() {
                @Override
                public void onPositive(Dialog dialog) {
                    openSetting[0] = false;
                    dismissDialog(dialog);
                    callback.onConfirm();
                    StatReporter.getInstance().newEvent().setId(142000)
                        .setType(3).build().send(context);
                }

                @Override
                public void onNegative(Dialog dialog) {
                    openSetting[0] = false;
                    dismissDialog(dialog);
                    callback.onReject();
                    StatReporter.getInstance().newEvent().setId(142000)
                        .setType(2).build().send(context);
                }
            }).show(context);

        if (pop != null) {
            // Back press and outside taps are disabled, so the dialog normally closes through one
            // of its two buttons and not through cancelling.
            pop.setCancelable(false);
            pop.setCanceledOnTouchOutside(false);
            pop.setOnDismissListener(dialog -> {
                if (openSetting[0]) {
                    callback.onDismiss();
                    StatReporter.getInstance().newEvent().setId(142000)
                        .setType(3).build().send(context);
                }
            });
        }
        showDialog(pop);

        // Action 1 is reported after showDialog even if pop is null or showing failed. Codes used
        // under key 142000: 1 shown, 2 negative, 3 positive or closed without a button.
        StatReporter.getInstance().newEvent().setId(142000)
                        .setType(1).build().send(context);
    }

    /**
     * Handler for the cancel button: it dismisses first and then notifies. A null callback just
     * closes the dialog.
     */
    private static void onCancelClick(Dialog dialog, Callback callback, View v) {
        dismissDialog(dialog);
        if (callback != null) {
            callback.onConfirm();
        }
    }

    /**
     * Handler for the confirm button, using the same dismiss-then-notify order and the same null
     * check as the cancel handler.
     */
    private static void onSureClick(Dialog dialog, Callback callback, View v) {
        dismissDialog(dialog);
        if (callback != null) {
            callback.onReject();
        }
    }

    /**
     * Clicking anywhere on the row flips the checkbox, so the whole row acts as the tap target.
     */
    private static void toggleCheckBox(CheckBox checkBox, View v) {
        checkBox.setChecked(!checkBox.isChecked());
    }

    /**
     * Writes only true, under a key per target package. Nothing in this class reads the key back
     * or clears it.
     */
    private static void saveNeverRemindChoice(CheckBox checkBox, Context context, PrConfig prConfig, DialogInterface dialog) {
        if (checkBox.isChecked()) {
            SpManager.putSpBoolean(context, "permission_config",
                "key_never_mind_" + prConfig.getPackageName(), true);
        }
    }

    /**
     * Back-press path of the guide dialog, with the same null-callback tolerance as the button
     * handlers.
     */
    private static void onGuideCancel(Callback callback, DialogInterface dialog) {
        if (callback != null) {
            callback.onDismiss();
        }
    }

    /**
     * Receives the outcome of a dialog. Each dialog calls at most one of its three methods per
     * close, depending on whether a button, a back press or another dismissal ended it.
     */
    public static class Callback {
        public void onConfirm() { throw null; }

        public void onReject() { throw null; }

        public void onDismiss() { throw null; }
    }
}
