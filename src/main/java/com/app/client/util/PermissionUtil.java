/*
 * Works out which runtime permissions a target package still lacks, explains them in a full-screen
 * custom dialog, and then requests them, opens the system settings page, or lets the caller carry
 * on. Callers enter through showPermissionNotice or executeCallback; showPermissionNoticeDialog
 * computes the denied list, stores it with the caller's callback in static pending fields, and
 * picks either the guide dialog or the settings-jump dialog, whose buttons feed back into that
 * callback. Whether a permission was ever requested is kept as one boolean per permission name in
 * the "permission_config" preferences, and needsGuide combines that with the rationale flag. A
 * single lazily created instance holds the current package, the user id, the one live dialog and a
 * flag that arms stopping a named process once the permissions are granted.
 */
package com.app.client.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.client.AppLockService;
import com.ads.whitelist.PackageLists;
import com.app.client.res.AppResources;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PermissionUtil {

    /**
     * Lazily created shared instance; every instance field below is reached through it, while
     * pendingCallback and pendingPermissions are static.
     */
    private static PermissionUtil instance;

    private PermissionUtil() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so the
     * dialog and pending state persist between calls.
     */
    public static PermissionUtil getInstance() {
        if (instance == null) {
            instance = new PermissionUtil();
        }
        return instance;
    }

    // ==================== Permission Groups ====================

    public static final String[] STORAGE_LOCATION_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static final String[] STORAGE_LOCATION_PHONE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] CAMERA_AUDIO_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    public static final String[] ALL_NOTICE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.CAMERA,
            Manifest.permission.BODY_SENSORS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG
    };

    public static final String[] CORE_NOTICE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.CAMERA,
            Manifest.permission.BODY_SENSORS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE
    };

    public static final String[] EXTENDED_NOTICE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.CAMERA,
            Manifest.permission.BODY_SENSORS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE
    };

    public static final String[] SENSOR_MANUFACTURERS = {"xiaomi"};
    public static final String[] SENSOR_PERMISSIONS = {Manifest.permission.BODY_SENSORS};

    /**
     * Maps each permission to the name of a string resource used as its label. Several permissions
     * share one name, so buildPermissionMessage folds them into a single bullet.
     */
    public static final String[][] PERMISSION_LABEL_KEYS = {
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
            {Manifest.permission.WRITE_CALL_LOG, "permission_name_calllog"}
    };

    /**
     * Denied permissions of the notice in progress. Both guide dialogs read them for their bullet
     * list, and the cancel paths reset them to an empty array.
     */
    private static String[] pendingPermissions = new String[0];
    private static final String[] SMS_CALL_PERMISSIONS = {
            Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS,
            Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_MMS,
            Manifest.permission.RECEIVE_WAP_PUSH, Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG
    };

    private static final String[] GAME_PACKAGES = {
            "com.supercell.clashofclans"
    };

    public static final String[] LOCATION_PHONE_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Get phone-related permissions that need to be requested for a given package.
     */
    public String[] getPhonePermissionsFor(String pkg) {
        // For a package in the shared social-app list this returns only READ_PHONE_STATE; any
        // other package, including null, gets an empty array and so has nothing to check.
        if (PackageLists.socialAppPackages.contains(pkg)) {
            return new String[]{Manifest.permission.READ_PHONE_STATE};
        }
        return new String[]{};
    }

    // ==================== Permission Check ====================

    public String[] getDeniedPermissions(Context context) {
        // Checks the fixed storage, location and phone group instead of a per-package set.
        return getDeniedPermissions(context, STORAGE_LOCATION_PHONE_PERMISSIONS);
    }

    /**
     * Checks only what getPhonePermissionsFor returns, so for a package outside the social list
     * the result is always empty.
     */
    public String[] getDeniedPermissions(Context context, String packageName) {
        return getDeniedPermissions(context, getPhonePermissionsFor(packageName));
    }

    public String[] getDeniedPermissions(Context context, String... permissions) {
        // Below API 23 permissions are granted at install time, so nothing is reported as denied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new String[]{};
        }
        // Keeps the caller's order. For example, {STORAGE, LOCATION} with only LOCATION granted
        // returns {STORAGE}.
        List<String> mList = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                mList.add(permission);
            }
        }
        String[] result = new String[mList.size()];
        for (int i = 0; i < mList.size(); i++) {
            result[i] = mList.get(i);
        }
        return result;
    }

    /**
     * Returns true once any denied permission was requested before and the platform no longer
     * wants a rationale shown, which is the state a permanent "don't ask again" denial leaves. The
     * wasRequested check keeps a never-asked permission, whose rationale flag is also false, from
     * being treated the same way.
     */
    public boolean needsGuide(Activity context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                if (wasRequested(context, permission) && !shouldShowRationale(context, permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Records the permissions right after the system prompt is launched, so that needsGuide can
     * later tell a permanent denial apart from a permission that was never asked.
     */
    public void requestPermissions(Activity context, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(context, permissions, requestCode);
        markRequested(context, permissions);
    }

    public boolean shouldShowRationale(Activity context, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(context, permission);
    }

    /**
     * Sets a true flag under the permission name in "permission_config" and skips names already
     * set. The flag is never cleared here, so it stays set for later calls.
     */
    public void markRequested(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!wasRequested(context, permission)) {
                SharedPrefsHelper.putBoolean2(context, "permission_config", permission, true);
            }
        }
    }

    public boolean wasRequested(Context context, String permission) {
        return SharedPrefsHelper.getBoolean(context, "permission_config", permission, false);
    }

    // ==================== Dialog Methods ====================

    private String currentPackage;
    /**
     * Set when the denied list includes location or phone state. stopGmsIfNeeded clears it before
     * it does its work, so its process stop runs at most once for each time the flag is armed.
     */
    private boolean needStopGms;
    /**
     * Static callback of the notice currently in progress; the cancel handlers of both guide
     * dialogs call it once and then set it to null.
     */
    private static PermissionCallback pendingCallback;
    /**
     * User id passed into showPermissionNoticeDialog and later used to list and stop that user's
     * processes.
     */
    private int currentUserId;
    /**
     * Callback stored by setGuideCallback, which resumePending replays through
     * finishGuideAndCallback.
     */
    private PermissionCallback pendingGuideCallback;
    private boolean guideShown = false;
    /**
     * The one dialog this helper manages; each show method dismisses the previous one before it
     * builds a new one.
     */
    private Dialog dialog3 = null;
    private boolean mIsShowPermissionNotice = false;

    public static class PermissionCallback {
        public void onGranted() {}
        public void onDenied() {}
    }

    /**
     * permission_guide_dialog 通用引导弹框。
     * 游戏包非首次启动时显示"不再提醒"勾选项，弹框关闭时保存勾选状态。
     *
     * @param hideCancel 为 true 且非游戏包时隐藏"取消"按钮
     */
    public void showNeverRemindDialog(Context context, String title, String message,
            boolean hideCancel, String okLabel, String cancelLabel,
            final PermissionCallback callback) {
        // Closes any dialog still open, so at most one is on screen and dialog3 points to the new
        // one.
        dismissDialog3();
        Resources res = context.getResources();
        String pkg = context.getPackageName();

        boolean flag = false;
        boolean isFirstLaunch = false;
        // For listed game packages the cancel button is always shown. The "never remind" row is
        // shown only after the first-start flag has already been cleared on an earlier call, so
        // the first call only clears the flag.
        if (isGamePackage(currentPackage)) {
            // The key is built from currentPackage, so showPermissionNoticeDialog must set it
            // before this dialog is shown.
            boolean isFirstStart = SharedPrefsHelper.getBoolean(context,
                    "permission_config", "key_first_start_" + currentPackage, true);
            if (isFirstStart) {
                SharedPrefsHelper.putBoolean2(context, "permission_config",
                        "key_first_start_" + currentPackage, false);
                isFirstLaunch = false;
            } else {
                isFirstLaunch = true;
            }
            flag = true;
        }

        // The inflated layout must contain every view id looked up below; the casts assume a
        // ViewGroup root and TextView buttons.
        ViewGroup view = (ViewGroup) ResourceUtil.inflateLayout(context,
                AppResources.LayoutIds.permission_guide_dialog);
        view.findViewById(AppResources.ViewIds.ll_dialog).setBackgroundResource(AppResources.DrawableIds.dr_border_dialog);

        TextView titleView = (TextView) view.findViewById(AppResources.ViewIds.tx_title);
        titleView.setText(title);
        TextView msgView = (TextView) view.findViewById(AppResources.ViewIds.tx_message);
        msgView.setText(message);

        TextView btn1 = (TextView) view.findViewById(AppResources.ViewIds.bt_sure);
        btn1.setText(okLabel);
        // Both buttons dismiss the dialog before they call the callback, so a callback that opens
        // another dialog replaces a closed one.
        btn1.setOnClickListener(dialogView -> onSureClicked(callback, dialogView));
        btn1.setText(okLabel);

        TextView btn2 = (TextView) view.findViewById(AppResources.ViewIds.bt_cancel);
        // The cancel button is hidden only when hideCancel is true and the package is not a game
        // package; both guide dialogs pass false, so for them it is always visible.
        if (!flag && hideCancel) {
            btn2.setVisibility(View.GONE);
        } else {
            btn2.setText(cancelLabel);
            btn2.setOnClickListener(dialogView -> onCancelClicked(callback, dialogView));
        }

        // A transparent root lets the window, sized to the whole display below, show through
        // around the dialog card.
        view.setBackgroundColor(0);
        dialog3 = new Dialog(context, AppResources.StyleIds.pop_custom_dialog_theme);

        // The checkbox row is optional in the layout; when it is missing, or on a first launch, no
        // dismiss listener is attached and nothing is saved.
        View neverMindLayout = view.findViewById(AppResources.ViewIds.ll_check_box_never_remind);
        if (neverMindLayout != null) {
            if (isFirstLaunch) {
                neverMindLayout.setVisibility(View.VISIBLE);
                final CheckBox neverMindCb = (CheckBox) view.findViewById(AppResources.ViewIds.check_box_never_remind);
                if (neverMindCb != null) {
                    // Taps anywhere on the row toggle the box, and the state is written only when
                    // the dialog is dismissed.
                    neverMindLayout.setOnClickListener(v -> toggleCheckBox(neverMindCb, v));
                    dialog3.setOnDismissListener(dialog -> saveNeverRemind(neverMindCb, context, dialog));
                }
            }
        }

        dialog3.setContentView(view);
        // Back presses and outside taps cannot close the dialog, so a button press is the only
        // path to a callback.
        dialog3.setCancelable(false);
        final int dialogWidth;
        final int dialogHeight;
        Window dialogWindow = dialog3.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            WindowManager wm = (WindowManager) view.getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            // The window is stretched to the full display width and height and its content is
            // centred, for example 1080 by 2340 on a display of that size.
            int darkColor = dialogWidth = wm.getDefaultDisplay().getWidth();
            int r1 = dialogHeight = wm.getDefaultDisplay().getHeight();
            lp.width = darkColor;
            lp.height = r1;
            dialogWindow.setAttributes(lp);
        }
        // Shows the dialog through showDialog3, which drops the reference if showing fails.
        showDialog3();
    }

    private void onSureClicked(final PermissionCallback callback, View viewx2) {
        dismissDialog3();
        if (callback != null) {
            callback.onGranted();
        }
    }

    private void onCancelClicked(final PermissionCallback callback, View viewx2) {
        dismissDialog3();
        if (callback != null) {
            callback.onDenied();
        }
    }

    private static void toggleCheckBox(CheckBox neverMindCb, View v) {
        neverMindCb.setChecked(!neverMindCb.isChecked());
    }

    /**
     * Writes a per-package flag only when the box is checked; an unchecked box leaves any earlier
     * value in place.
     */
    private void saveNeverRemind(CheckBox neverMindCheckBox, Context context, DialogInterface dialog) {
        if (neverMindCheckBox.isChecked()) {
            SharedPrefsHelper.putBoolean2(context, "permission_config",
                    "key_never_mind_" + currentPackage, true);
        }
    }

    // ==================== Guide Dialog ====================

    public void showGuideDialog(Context context, PermissionCallback callback) {
        // Formats the "request" guide message from the target app's label and a bullet list of
        // pendingPermissions, so it must run after those permissions are stored.
        Log.d("PermissionUtil", "showGuideDialog: ");
        if (context == null) return;
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        String title = context.getString(AppResources.StringIds.permission_dialog_title);
        String appName = AppUtil.getAppLabel(context, currentPackage);
        String okLabel = context.getString(AppResources.StringIds.permission_dialog_btn_i_know);
        // The literal "STORAGE" used as the package selects a different cancel label; the same
        // literal changes the cancel behaviour in showPermissionNoticeDialog.
        String cancelLabel = "STORAGE".equals(currentPackage)
                ? context.getString(AppResources.StringIds.permission_dialog_btn_cancel1)
                : context.getString(AppResources.StringIds.permission_dialog_btn_cancel);
        String message;
        // Falls back to this app's own name when the target package has no label.
        if (TextUtils.isEmpty(appName)) {
            message = String.format(res.getString(AppResources.StringIds.permission_dialog_message3),
                    res.getString(AppResources.StringIds.app_name), buildPermissionMessage(context, pendingPermissions));
        } else {
            message = String.format(res.getString(AppResources.StringIds.permission_dialog_message3),
                    appName, buildPermissionMessage(context, pendingPermissions));
        }
        showNeverRemindDialog(context, title, message, false, okLabel, cancelLabel, callback);
    }

    /**
     * Same as showGuideDialog, but with a "jump" button and a message meant for permissions that
     * can only be changed in settings.
     */
    public void showGuideJumpDialog(Context context, PermissionCallback callback) {
        Log.d("PermissionUtil", "showGuideJumpDialog: ");
        if (context == null) return;
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        String title = context.getString(AppResources.StringIds.permission_dialog_title);
        String appName = AppUtil.getAppLabel(context, currentPackage);
        String okLabel = context.getString(AppResources.StringIds.permission_dialog_btn_jump);
        String cancelLabel = "STORAGE".equals(currentPackage)
                ? context.getString(AppResources.StringIds.permission_dialog_btn_cancel1)
                : context.getString(AppResources.StringIds.permission_dialog_btn_cancel);
        String message;
        if (TextUtils.isEmpty(appName)) {
            message = String.format(res.getString(AppResources.StringIds.permission_dialog_message4),
                    res.getString(AppResources.StringIds.app_name), buildPermissionMessage(context, pendingPermissions));
        } else {
            message = String.format(res.getString(AppResources.StringIds.permission_dialog_message4),
                    appName, buildPermissionMessage(context, pendingPermissions));
        }
        showNeverRemindDialog(context, title, message, false, okLabel, cancelLabel, callback);
    }

    // ==================== Dialog Lifecycle ====================

    public void showDialog3() {
        try {
            // Does nothing if there is no dialog or it is already showing. A failure such as an
            // invalid window token is logged and the reference is dropped, so the next show builds
            // a new dialog.
            if (dialog3 != null && !dialog3.isShowing()) {
                dialog3.show();
            }
        } catch (Exception e) {
            Log.e("PermissionUtil", "showDialog()", e);
            dialog3 = null;
        }
    }

    public void dismissDialog3() {
        try {
            // The reference is cleared only after a dismiss of a showing dialog; a dialog that was
            // built but never shown stays referenced until it is replaced.
            if (dialog3 != null && dialog3.isShowing()) {
                dialog3.dismiss();
                dialog3 = null;
            }
        } catch (Exception e) {
            Log.e("PermissionUtil", "dismissDialog()", e);
            dialog3 = null;
        }
    }

    // ==================== Permission Notice ====================

    public int showPermissionNotice(Context context, String pkg, PermissionCallback callback) {
        // Runs the notice in non-jump mode, so a grant is routed through finishGuideAndCallback.
        return showPermissionNoticeForContext(context, pkg, false, callback);
    }

    public int showPermissionNoticeForContext(Context context, String pkg, boolean jumpFlag, PermissionCallback callback) {
        // Without an Activity no dialog can be shown; this returns 100 and does not call the
        // callback.
        if (context instanceof Activity) {
            return showPermissionNoticeDialog((Activity) context, pkg, 0, jumpFlag, callback);
        }
        return 100;
    }

    /**
     * Returns 100 when the callback has already run or nothing was shown, 101 when the request
     * guide dialog is open and 102 when the settings-jump dialog is open. For a social package
     * with READ_PHONE_STATE denied and never requested, the result is 101 and nothing else happens
     * until a button is pressed.
     */
    public int showPermissionNoticeDialog(final Activity activity, final String pkg, int i, final boolean jumpFlag, final PermissionCallback delegatedCallback) {
        Log.d("PermissionUtil", "showPermissionNoticeDialog: activity = " + activity + " callback = " + delegatedCallback + " pak = " + pkg);
        setNoticeShowing(false);
        PermissionCallback permissionCallback = delegatedCallback;
        // In non-jump mode a grant first resets the notice state and runs the architecture check
        // in finishGuideAndCallback. A denial goes straight through, so delegatedCallback must not
        // be null here.
        if (!jumpFlag) {
            permissionCallback = new PermissionCallback() {
                @Override
                public void onGranted() {
                    PermissionUtil.this.finishGuideAndCallback(activity, delegatedCallback);
                }

                @Override
                public void onDenied() {
                    delegatedCallback.onDenied();

                }
            };
        }
        // Reachable with null only in jump mode, where the caller's callback is used as it is.
        if (permissionCallback == null) {
            return 100;
        }
        // Packages outside the social list need nothing and continue at once; currentPackage and
        // the guide callback keep their earlier values.
        if (!PackageLists.socialAppPackages.contains(pkg)) {
            permissionCallback.onGranted();
            return 100;
        }
        setGuideCallback(permissionCallback);
        currentPackage = pkg;
        if (activity == null || TextUtils.isEmpty((CharSequence)pkg)) {
            permissionCallback.onGranted();
            return 100;
        }
        // Via getPhonePermissionsFor this list is either empty or only READ_PHONE_STATE.
        final String[] permissions = getDeniedPermissions((Context)activity, pkg);
        Log.d("PermissionUtil", "showPermissionNoticeDialog: permission  = " + Arrays.toString(permissions));
        if (permissions == null || permissions.length == 0) {
            // The process stop is skipped in jump mode, and stopGmsIfNeeded itself does nothing
            // unless needStopGms was armed by an earlier call.
            if (!jumpFlag) {
                stopGmsIfNeeded(activity);
            }
            permissionCallback.onGranted();
            return 100;
        }
        // Arms the process stop for any location or phone permission; executeCallback fires it
        // later, once the denied list is empty.
        if (isLocationOrPhone(permissions)) {
            this.needStopGms = true;
        } else {
            this.needStopGms = false;
        }
        Log.d("PermissionUtil", "showPermissionNoticeDialog: jumpFlag = " + false);
        // Stores the state the dialog buttons and executeCallback rely on; a later notice
        // overwrites it.
        pendingCallback = permissionCallback;
        pendingPermissions = permissions;
        this.currentUserId = i;
        // A permanent denial cannot be fixed by asking again, so this branch offers the settings
        // page instead of the system prompt.
        if (this.needsGuide((Activity)activity, permissions)) {
            final List<String> list = Arrays.asList(PermissionUtil.SENSOR_PERMISSIONS);
            final List<String> asList = Arrays.asList(PermissionUtil.SENSOR_MANUFACTURERS);
            Log.d("PermissionUtil", "showPermissionNoticeDialog: MANUFACTURER:" + Build.MANUFACTURER);
            // On the manufacturers in SENSOR_MANUFACTURERS, sensor permissions are taken out of
            // the settings guidance and requested directly instead.
            if (asList.contains(Build.MANUFACTURER.toLowerCase())) {
                // The copy starts with the same elements in the same order as permissions, so the
                // index j points to the same entry in both lists.
                final List mutableList = new ArrayList<>(Arrays.asList(pendingPermissions));
                final ArrayList<String> subList = new ArrayList<>();
                boolean b = false;
                // Walking backwards keeps the indices still to be visited valid after each remove.
                // For example, {A, SENSOR, B} removes index 1 and leaves {A, B}.
                for (int j = permissions.length - 1; j >= 0; --j) {
                    final String pstr = permissions[j];
                    if (list.contains(pstr)) {
                        // This removes by position, because the raw List calls the remove(int)
                        // overload.
                        mutableList.remove(j);
                        subList.add(pstr);
                        b = true;
                    }
                }
                if (b) {
                    pendingPermissions = new String[mutableList.size()];
                    mutableList.toArray(pendingPermissions);
                }
                Log.d("PermissionUtil", "showPermissionNoticeDialog: mPermissions.l=" + pendingPermissions.length);
                // If sensor permissions were all that was left, they get a direct request and the
                // flow continues as granted, with no dialog.
                if (pendingPermissions.length == 0) {
                    Log.d("PermissionUtil", "showPermissionNoticeDialog: temp.size:" + subList.size());
                    if (subList.size() > 0) {
                        final String[] array = new String[subList.size()];
                        subList.toArray(array);
                        Log.d("PermissionUtil", "showPermissionNoticeDialog: array:" + array.length);
                        this.requestPermissions((Activity)activity, array, 0);
                    }
                    permissionCallback.onGranted();
                    return 100;
                }
            }
            // "Jump" opens this app's settings page with request code 1001 and leaves
            // pendingCallback for the caller to resume; cancel continues as granted and clears the
            // pending state.
            PermissionUtil.getInstance().showGuideJumpDialog((Context)activity, new PermissionCallback() {
                @Override
                public void onGranted() {
                    PermissionUtil.this.openAppSettings(activity, 1001);
                }

                @Override
                public void onDenied() {
                    if (PermissionUtil.pendingCallback != null) {
                        PermissionUtil.pendingCallback.onGranted();
                        PermissionUtil.pendingCallback = null;
                        PermissionUtil.pendingPermissions = new String[0];
                    }
                }
            });
            return 102;
        }
        PermissionUtil.getInstance().showGuideDialog((Context)activity, new PermissionCallback() {
            @Override
            public void onGranted() {
                PermissionUtil.this.requestPermissions((Activity)activity, permissions, 1001);
            }

            @Override
            public void onDenied() {
                if (PermissionUtil.pendingCallback != null) {
                    // Cancelling counts as a denial only for the "STORAGE" literal; every other
                    // package continues as granted.
                    if ("STORAGE".equals(pkg)) {
                        PermissionUtil.pendingCallback.onDenied();
                    } else {
                        PermissionUtil.pendingCallback.onGranted();
                    }
                    PermissionUtil.pendingCallback = null;
                    PermissionUtil.pendingPermissions = new String[0];
                }
            }
        });
        return 101;
    }

    public int executeCallback(Activity activity) {
        return executeCallback(activity, false);
    }

    /**
     * Resumes a stored notice, for example after returning from the settings page. isGranted is
     * passed on as jumpFlag, so true hands pendingCallback to the dialog flow unwrapped.
     */
    public int executeCallback(Activity activity, boolean isGranted) {
        Log.d("PermissionUtil", "executeCallback: activity = " + activity + " mCallback = " + pendingCallback);
        if (pendingCallback != null) {
            // When the notice is to be skipped, the stored callback is granted directly, after the
            // process stop if the package's permissions are now all held.
            if (GlobalConfig.shouldSkipNotice(activity)) {
                if (needStopGms) {
                    String[] denied = getDeniedPermissions((Context)activity, currentPackage);
                    if (denied == null || denied.length == 0) {
                        stopGmsIfNeeded(activity);
                    }
                }
                // pendingCallback is not cleared here, so a later call would run it again.
                pendingCallback.onGranted();
            } else {
                // Otherwise the notice is run again for currentPackage; it returns 100 at once if
                // nothing is denied any more.
                return showPermissionNoticeForContext(activity, currentPackage, isGranted, pendingCallback);
            }
        }
        return 100;
    }

    // ==================== Permission Message Building ====================

    private String buildPermissionMessage(Context context, String... permissions) {
        // Unknown permissions get an empty key, which is skipped below when no resource id greater
        // than zero is found for it.
        String[] labelKeys = new String[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            labelKeys[i] = getPermissionLabelKey(permissions[i]);
        }

        Resources res = context.getResources();
        String pkg = context.getPackageName();
        List<String> nameList = new ArrayList<>();
        for (int i = 0; i < labelKeys.length; i++) {
            int resId = DensityUtil.getResId(context, labelKeys[i]);
            if (resId > 0) {
                String name = res.getString(resId);
                // Duplicates are removed by the final text. For example, SEND_SMS and READ_SMS
                // resolve to the same label, so the list shows a single bullet.
                if (!nameList.contains(name)) {
                    nameList.add(name);
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nameList.size(); i++) {
            String name = nameList.get(i);
            if (TextUtils.isEmpty(name)) continue;
            // Bullets are separated by a blank line and the last one has no trailing newline, so
            // two labels A and B become "• A", two newlines, "• B".
            if (i != nameList.size() - 1) {
                sb.append("\u2022 ").append(name).append("\n\n");
            } else {
                sb.append("\u2022 ").append(name);
            }
        }
        return sb.toString();
    }

    private String getPermissionLabelKey(String permission) {
        for (int i = 0; i < PERMISSION_LABEL_KEYS.length; i++) {
            if (PERMISSION_LABEL_KEYS[i][0].equals(permission)) {
                return PERMISSION_LABEL_KEYS[i][1];
            }
        }
        return "";
    }

    // ==================== State Management ====================

    public void setNoticeShowing(boolean showing) {
        this.mIsShowPermissionNotice = showing;
    }

    public void setGuideCallback(PermissionCallback pendingCallback) {
        this.pendingGuideCallback = pendingCallback;
    }

    /**
     * Replays the stored guide callback as a grant, if there is one; setGuideCallback(null)
     * disables this.
     */
    public void resumePending(Context context) {
        if (this.pendingGuideCallback != null) {
            finishGuideAndCallback(context, this.pendingGuideCallback);
        }
    }

    /**
     * Runs the architecture check for currentPackage but ignores its result, clears the notice
     * flag and then grants, so callback must not be null.
     */
    public void finishGuideAndCallback(Context context, PermissionCallback callback) {
        int[] permissions = {0, 0, 0};
        AppPermissionChecker.isAppArm64(context, currentPackage);
        this.mIsShowPermissionNotice = false;
        callback.onGranted();
    }

    private void onDialogDismissed(Context context, DialogInterface dialog) {
        setGuideCallback(null);
        mIsShowPermissionNotice = false;
        if (context instanceof ShortCutActivity) {
            ((ShortCutActivity) context).finish();
        }
    }

    // ==================== Custom Guide Dialog ====================

    public void showCustomGuideDialog(Context context, String title, String message,
            int[] types, boolean hideCancel, String okLabel, String cancelLabel,
            final PermissionCallback callback) {
        // Like showNeverRemindDialog, but without the game-package and never-remind handling, and
        // with up to three optional item rows.
        dismissDialog3();
        Resources res = context.getResources();
        String pkg = context.getPackageName();

        ViewGroup view = (ViewGroup) ResourceUtil.inflateLayout(context,
                AppResources.LayoutIds.permission_guide_dialog);
        view.findViewById(AppResources.ViewIds.ll_dialog).setBackgroundResource(AppResources.DrawableIds.dr_border_dialog);

        TextView titleView = (TextView) view.findViewById(AppResources.ViewIds.tx_title);
        titleView.setText(title);
        TextView msgView = (TextView) view.findViewById(AppResources.ViewIds.tx_message);
        msgView.setText(message);

        // The item rows and both buttons are set up only when types is not null.
        if (types != null) {
            LinearLayout viewGroup = (LinearLayout) view.findViewById(AppResources.ViewIds.ll_view);
            boolean hasType = false;
            boolean hasStorage = false;
            boolean hasLocation = false;
            // Index 0, 1 and 2 each equal to 1 reveal the first, second and third item row;
            // shorter arrays or other values leave those rows hidden. For example, {1, 0, 1} shows
            // rows one and three.
            if (types.length > 0 && types[0] == 1) hasType = true;
            if (types.length > 1 && types[1] == 1) hasStorage = true;
            if (types.length > 2 && types[2] == 1) hasLocation = true;

            if (hasType || hasStorage || hasLocation) {
                viewGroup.setVisibility(View.VISIBLE);
                if (hasType) {
                    ((LinearLayout) view.findViewById(AppResources.ViewIds.rl_item1)).setVisibility(View.VISIBLE);
                }
                if (hasStorage) {
                    ((LinearLayout) view.findViewById(AppResources.ViewIds.rl_item2)).setVisibility(View.VISIBLE);
                }
                if (hasLocation) {
                    ((LinearLayout) view.findViewById(AppResources.ViewIds.rl_item3)).setVisibility(View.VISIBLE);
                }
            }

            TextView btn1 = (TextView) view.findViewById(AppResources.ViewIds.bt_sure);
            btn1.setText(okLabel);
            btn1.setOnClickListener(dialogView -> onCustomSureClicked(callback, dialogView));
            btn1.setText(okLabel);

            TextView btn2 = (TextView) view.findViewById(AppResources.ViewIds.bt_cancel);
            // Unlike showNeverRemindDialog, hideCancel alone hides the cancel button here.
            if (hideCancel) {
                btn2.setVisibility(View.GONE);
            } else {
                btn2.setText(cancelLabel);
                btn2.setOnClickListener(dialogView -> onCustomCancelClicked(callback, dialogView));
            }
        }

        view.setBackgroundColor(0);
        dialog3 = new Dialog(context, AppResources.StyleIds.pop_custom_dialog_theme);
        dialog3.setContentView(view);
        dialog3.setCancelable(false);
        final int dialogWidth;
        final int dialogHeight;
        // Uses the same full-display sizing and centring as showNeverRemindDialog.
        Window dialogWindow = dialog3.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            WindowManager wm = (WindowManager) view.getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            int darkColor = dialogWidth = wm.getDefaultDisplay().getWidth();
            int r1 = dialogHeight = wm.getDefaultDisplay().getHeight();
            lp.width = darkColor;
            lp.height = r1;
            dialogWindow.setAttributes(lp);
        }
        showDialog3();
    }

    private void onCustomSureClicked(final PermissionCallback callback, View viewx2) {
        dismissDialog3();
        if (callback != null) {
            callback.onGranted();
        }
    }

    private void onCustomCancelClicked(final PermissionCallback callback, View viewx2) {
        dismissDialog3();
        if (callback != null) {
            callback.onDenied();
        }
    }

    // ==================== Utility Methods ====================

    public boolean isGamePackage(String pkg) {
        // Exact, case-sensitive match against the fixed game list; null never matches.
        for (String game : GAME_PACKAGES) {
            if (game.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true on the first location or phone-state permission found; an empty argument list
     * gives false.
     */
    public boolean isLocationOrPhone(String... permissions) {
        for (String perm : permissions) {
            for (String lp : LOCATION_PHONE_PERMISSIONS) {
                if (lp.equals(perm)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void stopGmsIfNeeded(Context context) {
        if (!this.needStopGms) {
            return;
        }
        // The flag is cleared before the work, so a failure below is not retried unless the flag
        // is armed again.
        this.needStopGms = false;
        try {
            BroadcastHelper bh = BroadcastHelper.getInstance();
            // Each entry is a map whose "pkg" value names the running package; a missing key
            // throws, and the catch below logs it and stops the loop.
            SparseArray<HashMap> processes = bh.getRunningProcesses(this.currentUserId);
            for (int i = 0; i < processes.size(); i++) {
                String pak = ((HashMap) processes.get(processes.keyAt(i))).get("pkg").toString();
                Log.d("PermissionUtil", "checkToStopGms: packageName = " + pak);
                // Stops every process of the user whose package equals this literal, not only the
                // first one found.
                if ("com.google.android.gms".equals(pak)) {
                    Log.d("PermissionUtil", "checkToStopGms: stop");
                    AppLockService.getInstance().stopAppProcess(context, pak, this.currentUserId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openAppSettings(Activity context, int requestCode) {
        try {
            // Opens the details page of this app's own package, not the target package, and
            // catches the exception if no activity can handle the intent.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            String pkg = context.getPackageName();
            Uri uri = Uri.fromParts("package", pkg, null);
            intent.setData(uri);
            // The result arrives in the Activity's onActivityResult with the given request code,
            // which is 1001 from the jump dialog.
            context.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
