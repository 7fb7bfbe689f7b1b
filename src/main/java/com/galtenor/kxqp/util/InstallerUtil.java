/*
 * Links this app with a companion package named after it with a .b32 suffix. Most calls first
 * confirm through checkInstalled32 that the companion is installed. They then either query its
 * content provider with ContentResolver.call (permission status, install-source capability,
 * uninstall) or launch its activity with the permissions to request. Permission lists travel as
 * semicolon-separated strings. When the companion reports no associated assistant,
 * showDialogForAssociationStart shows one shared notice dialog; its opt-out checkbox is saved as
 * permission_config/AssociationStart and reset whenever the companion is found missing.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.app.main.assist.config.AssistConfig;
import com.app.main.assist.config.ConfigReader;
import com.app.main.assist.config.PropItem;
import com.app.main.NoticeDialogUtil;
import com.app.main.common.RunningAppManager;
import com.app.main.common.SharedPrefs;
import com.galtenor.resources.Resources2;

public class InstallerUtil {
    private static final String TAG = "AssistantHelper";
    /**
     * Tri-state cache: null until first read from sundry_config, then kept in memory and set true
     * once an associated assistant is seen.
     */
    private static Boolean changeAssistantsFlag;

    private static String pkg32 ;
    /**
     * The single association dialog, kept so that a call made while it is showing does not open a
     * second one.
     */
    private static Dialog associationDialog;

    /**
     * Invoked when the association dialog is dismissed.
     */
    public interface Callback {
        void onComplete();
    }

    /**
     * @param callback 关联完成的回调
     */
    public static Bundle checkAssistantPermission(Context context, String permissions, Callback callback) {
        Log.d(TAG, "checkAssistantPermission: ");
        // Returns an empty Bundle, not null, when the companion is absent; null is reserved for a
        // failed provider call.
        if(!checkInstalled32(context)){
            return new Bundle();
        }

        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = getAssistantUri(context);
            Bundle bundle = contentResolver.call(uri, "check_permissions", permissions, null);
            Log.d(TAG, "checkAssistantPermission: bundle = " + bundle);

            if (bundle != null) {
                // Any permission the provider reports as not granted is requested at once by
                // launching the companion's activity.
                String stringBuilder = getNoPermissionStatus(context, permissions, bundle);
                Log.d(TAG, "checkAssistantPermission: stringBuilder = " + stringBuilder);
                if (!TextUtils.isEmpty(stringBuilder)) {
                    requestPermissions(context, stringBuilder);
                }
            }
            // Runs even when the provider returned null, so the association check is not skipped.
            checkAssistantStatus(context, callback);
            return bundle;
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(TAG, "checkAssistantPermission: exception = " + e.getMessage());
            return null;
        }
    }

    private static void checkAssistantStatus(Context context, Callback callback) {
        LogHelper.Logger.log(TAG, "checkAssistantStatus: ");
        // Nothing happens unless BaseGameUtil.isPtLoaded() is true; the callback then only fires
        // through the association dialog's dismissal.
        if(BaseGameUtil.isPtLoaded()) {

            // Loaded once per process; afterwards the in-memory value wins over preferences.
            if (changeAssistantsFlag == null) {
                //保存过，不再重试
                changeAssistantsFlag = SharedPrefs.getBoolean(context, "sundry_config", "change_assistants_vm_flag", false);
            }

            // The first argument is 0 once an assistant has been seen before and 1 otherwise; the
            // lambda runs when RunningAppManager delivers the info.
            RunningAppManager.getInstance().getAssistantInfo(changeAssistantsFlag ? 0 : 1, (bundle) -> {
                LogHelper.Logger.log(TAG, "checkAssistantStatus: assistantInfo = " + bundle + " mChange = " + changeAssistantsFlag);
                if (bundle == null) {
                    showDialogForAssociationStart(context, callback) ;
                } else {
                    String version = bundle.getString("version");
                    String pkg = bundle.getString("master.pkg");
                    String abi = bundle.getString("master.abi");
                    int uid = bundle.getInt("master.uid");
                    String assistantPkg = bundle.getString("assistant.pkg");
                    String assistantAbi = bundle.getString("assistant.abi");
                    int assistantUid = bundle.getInt("assistant.uid");
                    Log.d(TAG, "checkAssistantStatus: " + bundle + "\n\t" + version + "\n\t" + pkg + "\n\t" + abi + "\n\t" + uid + "\n\t"
                        + assistantPkg + "\n\t" + assistantAbi + "\n\t" + assistantUid);

                    // An empty assistant package or a non-positive assistant uid counts as not
                    // associated, the same as a null bundle, and leads to the dialog.
                    if (TextUtils.isEmpty(assistantPkg) || assistantUid <= 0) {
                        Log.d(TAG, "checkAssistantStatus: showDialogForAssociationStart");
                        showDialogForAssociationStart(context, callback);
                    } else {
                        // Saves the flag on the first successful sighting so later runs pass 0.
                        if (!changeAssistantsFlag) {
                            SharedPrefs.putBoolean2(context, "sundry_config", "change_assistants_vm_flag", true);
                            changeAssistantsFlag = true;
                        }
                    }
                }
            });
        }
    }

    public static String getNoPermissionStatus(Context context, String permissions, Bundle bundle) {
        Log.d(TAG, "getNoPermissionStatus: ");
        if(!checkInstalled32(context)){
            return "";
        }
        // Example: permissions "A;B;C" with the bundle holding A=true, B=false and no key C yields
        // "B;C;", since Bundle.getBoolean returns false for missing keys; the trailing semicolon
        // is kept. The result is "" when all are granted or the companion is absent.
        String[] split = permissions.split(";");
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < split.length; i++) {
            boolean permissionStatus = bundle.getBoolean(split[i]);
            Log.d(TAG, "getNoPermissionStatus: permissionStatus " + permissionStatus + ", " + split[i]);
            if (!permissionStatus) {
                stringBuilder.append(split[i]);
                stringBuilder.append(";");
            }
        }
        return stringBuilder.toString();
    }

    public static void preStartBit32Apk(Context context) {
        Log.d(TAG, "preStartBit32Apk: ");
        if(!checkInstalled32(context)){
            return;
        }
        try {
            Intent intent = buildAssistantIntent(context);
            // Same launch as requestPermissions, but flagged with preStart instead of carrying a
            // permission list.
            intent.putExtra("preStart", true);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the intent that opens the companion's permission activity, either through an action
     * named after this app's package or through an explicit component; setPackage limits
     * resolution to the companion in both cases.
     */
    private static Intent buildAssistantIntent(Context context) {
        Intent intent;
        String assistant32PackageName = getAssistant32PackageName(context);
        if(assistant32PackageName.endsWith(".assist")){
            intent = new Intent(context.getPackageName()+ ".PERMISSION.REQUEST");
        } else {
            intent = new Intent();
            intent.setComponent(new ComponentName(getAssistant32PackageName(context), "com.galtenor.kxqp.ui.PermissionRequestActivity"));
        }
        intent.setPackage(assistant32PackageName);
        // NEW_TASK lets callers start it from a non-Activity context, which Android otherwise
        // rejects.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static Uri getAssistantUri(Context context) {
        // The authority joins the companion package and the provider class name, e.g.
        // com.example.b32:com.galtenor.kxqp.provider.ConnectProvider for host package com.example.
        return Uri.parse("content://" + getAssistant32PackageName(context) + ":com.galtenor.kxqp.provider.ConnectProvider");
    }

    public static String getAssistant32PackageName(Context context) {
        Log.d(TAG, "getAssistant32PackageName: mPkg32 = " + pkg32);
        // Derived from the host package alone, e.g. com.example becomes com.example.b32.
        return context.getPackageName() + ".b32";
    }

    /**
     * Unlike checkAssistantPermission, this neither checks installation first nor launches a
     * request. It returns null when the provider call fails or yields nothing, and otherwise the
     * denied list from getNoPermissionStatus.
     */
    public static String getAssistantPermissions(Context context, String permissions) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = getAssistantUri(context);
        Bundle bundle = null;
        try {
            bundle = contentResolver.call(uri, "check_permissions", permissions, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "checkAssistantPermission: bundle = " + bundle);

        if (bundle != null) {
            String stringBuilder = getNoPermissionStatus(context, permissions, bundle);
            Log.d(TAG, "getAssistantPermissions: " + stringBuilder);
            return stringBuilder;
        }

        return null;
    }

    /**
     * 判断是否需要向助手申请权限
     */
    public static boolean shouldRequestGetAccounts(Context context, String activity) {
        boolean shouldReq = false ;
        if(!TextUtils.isEmpty(activity)) {
            // Only an exact match on the Chrome package, on API 28+ with target SDK 28+, leads to
            // a query; true means a GET_ACCOUNTS request was just launched.
            if(TextUtils.equals(activity, "com.android.chrome")) {
                if(Build.VERSION.SDK_INT >= 28 && context.getApplicationInfo().targetSdkVersion >= 28) {
                    String deniedPermission = getAssistantPermissions(context, "android.permission.GET_ACCOUNTS");
                    if (!TextUtils.isEmpty(deniedPermission)) {
                        if (deniedPermission.contains("android.permission.GET_ACCOUNTS")) {
                            requestPermissions(context, "android.permission.GET_ACCOUNTS");
                            shouldReq = true ;
                        }
                    }
                }
            }
        }
        return shouldReq ;
    }

    /**
     * 向助手请求权限
     */
    public static void requestPermissions(Context context, String permissions) {
        Log.d(TAG, "requestPermissions: ");
        if(!checkInstalled32(context)){
            return;
        }
        try {
            Intent intent = buildAssistantIntent(context);
            // The semicolon-separated list is handed over as the request_permissions extra; launch
            // failures are only printed.
            intent.putExtra("request_permissions", permissions);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取默认要申请的权限
     */
    public static String getDefaultPermissions(Context context) {
        // With no activity the result is the three base permissions:
        // "android.permission.WRITE_EXTERNAL_STORAGE;android.permission.READ_PHONE_STATE;android.permission.ACCESS_FINE_LOCATION".
        return buildPermissionList(context, null);
    }

    /**
     * 构建要申请的权限列表
     */
    public static String buildPermissionList(Context context, String activity) {
        StringBuilder permission = new StringBuilder();
        permission.append("android.permission.WRITE_EXTERNAL_STORAGE");
        permission.append(";");
        permission.append("android.permission.READ_PHONE_STATE");
        permission.append(";");
        permission.append("android.permission.ACCESS_FINE_LOCATION");
        // Uses contains rather than equality, so any string holding the Chrome package adds
        // GET_ACCOUNTS on API 28+ with target SDK 28+. The separator is prepended, so no trailing
        // semicolon appears.
        if(!TextUtils.isEmpty(activity)) {
            if(activity.contains("com.android.chrome")) {
                if(Build.VERSION.SDK_INT >= 28 && context.getApplicationInfo().targetSdkVersion >= 28) {
                    permission.append(";");
                    permission.append("android.permission.GET_ACCOUNTS");
                }
            }
        }
        return permission.toString();
    }

    /**
     * Returns true when a dialog is already showing or has just been shown, and false when the
     * user opted out earlier or the context is not a running Activity.
     */
    public static boolean showDialogForAssociationStart(Context context, Callback callback) {
        Boolean associationStart = SharedPrefs.getBoolean(context, "permission_config", "AssociationStart", false);
        Log.d(TAG, "showDialogForAssociationStart: " + associationStart);
        if (associationStart) {
            return false;
        }

        AssistConfig config = AssistConfig.parse(ConfigReader.readConfig(context));
        // Falls back to an item with empty package and class when the config or its entry 4 is
        // absent.
        final PropItem prop = (config != null && config.getProp(4) != null) ? config.getProp(4) :
                new PropItem("", "", "other_assistance_prop", "");
        // hasApp is true when the prop names no class; then both buttons read i_know and the right
        // button launches nothing.
        boolean hasApp = !(prop != null && !TextUtils.isEmpty(prop.getCls()));
        String dialogMsg = String.format(prop.getMessage(context), "Multiple Accounts Assist");
        if (associationDialog != null && associationDialog.isShowing()) {
            return true;
        } else {
            // A one-element array, so the checkbox lambda can update a value that the dismiss
            // listener reads later.
            final boolean[] tip = new boolean[] {
                    false
            };
            String leftBtnName = context.getString(Resources2.StringIds.i_know);
            int rightResId = hasApp ? Resources2.StringIds.i_know : Resources2.StringIds.go_set;
            String rightBtnName = context.getString(rightResId);
            associationDialog = NoticeDialogUtil.createNoticeDialog(context,
                    true,
                    dialogMsg, hasApp, leftBtnName, rightBtnName,
                    new NoticeDialogUtil.ButtonCallback() {

                        @Override
                        public void onLeftClick(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightClick(Dialog dialog) {
                            dialog.dismiss();
                            if (!TextUtils.isEmpty(prop.getCls())) {
                                Intent intent = new Intent();
                                try {
                                    intent.setComponent(new ComponentName(prop.getPkg(), prop.getCls()));
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    Log.e(TAG, "onClickLeft: " + e);
                                }
                            }
                        }
                    },
                    true,
                    checked -> onCheckedChanged(tip, checked));
            // Shown only on an Activity that is not finishing; on any other context the dialog is
            // built but never shown.
            if (associationDialog != null && !associationDialog.isShowing() && context != null && context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return false;
                }
                associationDialog.setCanceledOnTouchOutside(false);
                associationDialog.show();
                // Registered after show(); dismissing reports completion and may save the opt-out.
                associationDialog.setOnDismissListener((dialogInterface) -> onAssociationDialogDismissed(callback, tip, context, dialogInterface));
                return true;
            }
            return false;
        }
    }

    private static void onCheckedChanged(boolean[] tip, boolean checked) {
        Log.d(TAG, "onCheckedChanged: " + checked);
        tip[0] = checked;
    }

    private static void onAssociationDialogDismissed(Callback callback, boolean[] tip, Context context, DialogInterface dialogInterface) {
        // The shared dialog reference is cleared only when a callback was passed.
        if (callback != null) {
            callback.onComplete();
            associationDialog = null;
        }
        // A checked box stores AssociationStart=true, which makes later
        // showDialogForAssociationStart calls return false until checkInstalled32 resets it.
        if (tip[0]) {
            SharedPrefs.putBoolean2(context, "permission_config", "AssociationStart", true);
        }
    }

    /**
     * Null when the companion is absent, the call fails or no bundle comes back; otherwise the
     * provider's can_request_package_installs value, false if that key is missing.
     */
    public static Boolean checkCanRequestPackageInstalls(Context context) {
        Log.d(TAG, "checkCanRequestPackageInstalls: ");
        if(!checkInstalled32(context)){
            return null;
        }

        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = getAssistantUri(context);
            Bundle bundle = contentResolver.call(uri, "check_can_request_package_installs", null, null);
            if (bundle != null) {
                return bundle.getBoolean("can_request_package_installs");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(TAG, "checkCanRequestPackageInstalls: " + e.getMessage());
        }

        return null;
    }

    public static Bundle uninstallApp(Context context) {
        Bundle bundle = null;
        // Checks installation directly rather than through checkInstalled32, so the
        // AssociationStart flag is left unchanged here.
        boolean installed = AppUtil.isPackageInstalled(context, getAssistant32PackageName(context));
        Log.d(TAG, "uninstallApp: installed = " + installed);
        if (!installed) {
            return new Bundle();
        }

        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = getAssistantUri(context);
            Bundle bundleData = new Bundle();
            // The provider receives a fixed semicolon-separated package list and a uid value of
            // 1000; its reply bundle is returned as is, or null on failure.
            bundleData.putString("pkgNameList", "com.facebook.orca;com.facebook.katana;com.instagram.android");
            bundleData.putInt("uid", 1000);
            bundle = contentResolver.call(uri, "uninstall_app", null, bundleData);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.d(TAG, "uninstallApp: " + throwable.getMessage());
        }
        return bundle;
    }

    public static boolean checkInstalled32(Context context){
        LogHelper.Logger.log(TAG, "checkInstalled32: ");
        boolean status = AppUtil.isPackageInstalled(context, getAssistant32PackageName(context));
        // When the companion is missing, the opt-out flag is reset to false so the association
        // dialog can appear again after it is reinstalled.
        if(!status && SharedPrefs.getBoolean(context,"permission_config", "AssociationStart", true)){
            SharedPrefs.putBoolean2(context, "permission_config", "AssociationStart", false);
        }
        return status ;
    }
}
