/*
 * Connects this app to a separately installed 32-bit assistant package, whose name is this app's
 * package plus a suffix. Permission and install-permission state are read through
 * ContentResolver.call on the assistant's provider. Permission requests and pre-start work are
 * sent by starting the assistant's permission activity with an extra named after the method. Most
 * entry points first call checkInstalled32, which also resets the stored opt-out for the
 * association-start dialog when the assistant is missing. Lazily loaded static flags cache
 * preference values, and virtual-space queries run on ThreadPool workers with UI work posted back
 * to the main thread.
 */
package com.galtenor.kxqp.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.top.R;
import com.galtenor.kxqp.background_resident.phone.AppInfo;
import com.galtenor.kxqp.background_resident.phone.Phone;
import com.galtenor.kxqp.background_resident.phone.Phone_Model;
import com.runtime.core.util.VirtualSpaceManager;
import com.app.main.NoticeDialogUtil;
import app.prefs.SpManager;

public class AssistantHelper {
    private static final String TAG = "AssistantHelper";//辅助工具Helper
    public static final String METHOD_PRESTART = "preStart";//预处理32位应用
    public static final String METHOD_UNINSTALL_APP = "uninstall_app";//卸载32位应用
    private static final String METHOD_CHECK_PERMISSIONS = "check_permissions";//检查32位应用的权限状态
    private static final String METHOD_REQUEST_PERMISSIONS = "request_permissions";//申请32位应用的权限
    private static final String METHOD_CHECK_CAN_REQUEST_PACKAGE_INSTALLS = "check_can_request_package_installs";
    private static final String NEW_ASSISTANT_SUFFIX = ".assist";//32位应用 package的后缀
    private static final String OLD_ASSISTANT_SUFFIX = ".b32";//32位应用 package的后缀
    private static final String CLASS_NAME_PERMISSION_REQUEST_ACTIVITY = "com.galtenor.kxqp.ui.PermissionRequestActivity";
    private static final String ACTION_NAME_PERMISSION_REQUEST_ACTIVITY = ".PERMISSION.REQUEST";
    private static final String CLASS_NAME_CONNECT_PROVIDER = "com.galtenor.kxqp.provider.ConnectProvider";
    private static final String NAME_CAN_REQUEST_PACKAGE_INSTALLS = "can_request_package_installs";
    /**
     * Null means not yet loaded from preferences. It becomes true once the virtual space reports
     * the expected assistant package, and from then on setAssistantPackageName does nothing.
     */
    private static Boolean mHasCheck;
    /**
     * Null until first read from preferences. Once true, getAssistantInfo is asked with 0 instead
     * of 1.
     */
    private static Boolean mChange;
    /**
     * Written only by checkNeedSetAssistantPackageName and otherwise only logged;
     * getAssistant32PackageName does not read it.
     */
    private static String mPkg32;

    /**
     * Returns an empty Bundle when the assistant is absent, null if any step throws, and otherwise
     * the provider's reply, which may itself be null. Denied permissions from the reply are
     * requested right away, and checkAssistantStatus then runs whether or not a reply came back.
     * permissions is a semicolon-separated list, as built by getPermissions.
     */
    public static Bundle checkAssistantPermission(Context context, String permissions, CallbackForDialogStatus status) {
        Log.d(TAG, "checkAssistantPermission: ");
        Bundle bundle = null;
        boolean installed32 = checkInstalled32(context);
        if (!installed32) return new Bundle();
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri connectProviderUri = getConnectProviderUri(context);
            //查询32位应用的权限状态
            bundle = contentResolver.call(connectProviderUri, METHOD_CHECK_PERMISSIONS, permissions, null);
            Log.d(TAG, "checkAssistantPermission: bundle = " + bundle);
            if (bundle != null) {
                String deniedPermissions = getNoPermissionStatus(context, permissions, bundle);
                Log.d(TAG, "checkAssistantPermission: deniedPermissions = " + deniedPermissions);
                if (!TextUtils.isEmpty(deniedPermissions)) requestPermissions(context, deniedPermissions);
            }
            // Exceptions thrown while scheduling the status check are caught by the same handler
            // and also turn the result into null.
            checkAssistantStatus(context, status);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.d(TAG, "checkAssistantPermission: exception = " + throwable.getMessage());
            return null;
        }
        return bundle;
    }

    /**
     * Does nothing until the virtual space is initialised. The query runs on the serialApp worker
     * and its result is handled on the main thread, so the dialog is always shown from the UI
     * thread.
     */
    private static void checkAssistantStatus(Context context, CallbackForDialogStatus status) {
        LogUtil.d(TAG, "checkAssistantStatus: ");
        if (InitHelper.isVmInited()) {
            if (mChange == null)
                mChange = SpManager.getSpBoolean(context, "sundry_config", "change_assistants_vm_flag", false);
            ThreadPool.serialApp(() -> {
                // The argument is 1 until a valid assistant has been seen once, then 0.
                Bundle assistantInfo = VirtualSpaceManager.getInstance().getAssistantInfo(!mChange ? 1 : 0);
                ThreadPool.main(() -> {
                    LogUtil.d(TAG, "checkAssistantStatus: assistantInfo = " + assistantInfo + " mChange = " + mChange);
                    if (assistantInfo == null) {
                        showDialogForAssociationStart(context, status);
                        return;
                    }
                    String version = assistantInfo.getString("version");
                    String master_pkg = assistantInfo.getString("master.pkg");
                    String master_abi = assistantInfo.getString("master.abi");
                    int master_uid = assistantInfo.getInt("master.uid");
                    String assistants_pkg = assistantInfo.getString("assistant.pkg");
                    String assistants_abi = assistantInfo.getString("assistant.abi");
                    int assistants_uid = assistantInfo.getInt("assistant.uid");
                    Log.d(TAG, "checkAssistantStatus: " + assistantInfo +
                            "\n\t" + version +
                            "\n\t" + master_pkg +
                            "\n\t" + master_abi +
                            "\n\t" + master_uid +
                            "\n\t" + assistants_pkg +
                            "\n\t" + assistants_abi +
                            "\n\t" + assistants_uid);
                    // A missing package or a non-positive uid counts as no usable assistant, the
                    // same as a null info bundle.
                    if (TextUtils.isEmpty(assistants_pkg) || assistants_uid <= 0) {
                        Log.d(TAG, "checkAssistantStatus: showDialogForAssociationStart");
                        showDialogForAssociationStart(context, status);
                    } else {
                        // The flag is persisted the first time only, so later calls, even after a
                        // restart, pass 0.
                        if (!mChange) {
                            SpManager.putSpBoolean(context, "sundry_config", "change_assistants_vm_flag", true);
                            mChange = true;
                        }
                    }
                });
            });
        }
    }

    /**
     * Builds the denied subset by looking up each name in the reply. A name absent from the bundle
     * reads as false and so counts as denied. For example, "A;B" with reply {A=true} gives "B;",
     * with a trailing semicolon. The result is "" when all are granted or the assistant is not
     * installed. permissions must be non-null.
     */
    public static String getNoPermissionStatus(Context context, String permissions, Bundle bundle) {
        Log.d(TAG, "getNoPermissionStatus: ");
        boolean installed32 = checkInstalled32(context);
        if (!installed32) return "";
        String[] splitPermissions = permissions.split(";");
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0, length = splitPermissions.length; i < length; i++) {
            boolean permissionStatus = bundle.getBoolean(splitPermissions[i]);
            Log.d(TAG, "getNoPermissionStatus: permissionStatus " + permissionStatus + ", " + splitPermissions[i]);
            if (!permissionStatus) {
                stringBuilder.append(splitPermissions[i]).append(";");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Asks the assistant to do its pre-start work by opening its permission activity with the
     * preStart extra set to true. Start failures are only printed.
     */
    public static void preStartBit32Apk(Context context) {//预处理32位应用
        Log.d(TAG, "preStartBit32Apk: ");
        boolean installed = checkInstalled32(context);
        if (!installed) return;
        try {
            Intent intent = getPermissionActivityIntent(context);
            intent.putExtra(METHOD_PRESTART, true);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A package name ending in the new suffix is reached by an implicit action made of this app's
     * package plus ".PERMISSION.REQUEST"; any other name is reached by the explicit activity
     * class. setPackage limits either form to the assistant, and FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context start it.
     */
    private static Intent getPermissionActivityIntent(Context context) {
        Intent intent;
        String assistant32PackageName = getAssistant32PackageName(context);
        if (assistant32PackageName.endsWith(NEW_ASSISTANT_SUFFIX)) {
            //新的辅助应用
            intent = new Intent(context.getPackageName() + ACTION_NAME_PERMISSION_REQUEST_ACTIVITY);
        } else {
            //旧的辅助应用
            intent = new Intent();
            intent.setComponent(new ComponentName(getAssistant32PackageName(context), CLASS_NAME_PERMISSION_REQUEST_ACTIVITY));
        }
        intent.setPackage(assistant32PackageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static Uri getConnectProviderUri(Context context) {
        return Uri.parse("content://" + getAssistant32PackageName(context) + ":" + CLASS_NAME_CONNECT_PROVIDER);
    }

    /**
     * The result is always this app's package plus the old suffix, whatever mPkg32 holds.
     */
    public static String getAssistant32PackageName(Context context) {
        Log.d(TAG, "getAssistant32PackageName: " + "mPkg32 = " + mPkg32);
        return context.getPackageName() + OLD_ASSISTANT_SUFFIX;
    }

    /**
     * An empty pkg is ignored. A new-suffix name is registered as is. An old-suffix name is
     * replaced by the new-suffix name, which is cached and stored in preferences, but only when
     * the old package is not installed.
     */
    private static void checkNeedSetAssistantPackageName(Context context, String pkg) {
        boolean isInstalled = false;
        if (TextUtils.isEmpty(pkg)) return;
        if (pkg.endsWith(NEW_ASSISTANT_SUFFIX)) {
            //新的辅助应用
            setAssistantPackageName(context, pkg);
        } else {
            //旧的辅助应用
            isInstalled = PackageUtil.isPackageInstalled(context, pkg);
            if (!isInstalled) {
                //设置为新的辅助应用
                pkg = context.getPackageName() + NEW_ASSISTANT_SUFFIX;
                mPkg32 = pkg;
                SpManager.putSpString(context, "assistant_config", "assistant_package_name_32", mPkg32);
                setAssistantPackageName(context, pkg);
            }
        }
    }

    /**
     * 向虚拟空间设置辅助应用包名，设置成功后记录为已检查
     */
    private static void setAssistantPackageName(Context context, String pkg) {
        // Skipped once mHasCheck is true. On the serial worker the virtual space is initialised if
        // needed. If it already reports pkg, the check is simply recorded; otherwise
        // setAssistantPackageName(pkg, 1) is called and the flag is stored only on success, so a
        // failed attempt is retried on the next call. If initialisation fails, nothing is
        // recorded.
        LogUtil.d(TAG, "setAssistantPackageName: pkg = " + pkg);
        if (mHasCheck == null) {
            mHasCheck = SpManager.getSpBoolean(context, "assistant_config", "assistant_package_name_has_check", false);
        }
        if (!mHasCheck) {
            ThreadPool.serial(() -> {
                if (!InitHelper.isVmInited()) InitHelper.vmInit(context);
                if (InitHelper.isVmInited()) {
                    String assistantPackageName = VirtualSpaceManager.getInstance().getAssistantPackageName();
                    if (TextUtils.equals(assistantPackageName, pkg)) {
                        mHasCheck = true;
                        SpManager.putSpBoolean(context, "assistant_config", "assistant_package_name_has_check", true);
                    } else {
                        boolean result = VirtualSpaceManager.getInstance().setAssistantPackageName(pkg, 1);
                        LogUtil.d(TAG, "getAssistant32PackageName: " + "mPkg32 = " + pkg + " result = " + result);
                        if (result) {
                            mHasCheck = true;
                            SpManager.putSpBoolean(context, "assistant_config", "assistant_package_name_has_check", true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the stored new-user version. The default is this app's current versionCode, or -1
     * when its package info cannot be read.
     */
    private static int getNewUserVersion(Context context) {
        PackageInfo info = PackageUtil.getPackageInfo(context, context.getPackageName());
        return SpManager.getSpInt(context, "hello", "new_user_version", info == null ? -1 : info.versionCode);
    }

    /**
     * 获取32应用的的权限值状态
     *
     * @param permissions 权限的列表
     */
    public static String getAssistantNoPermissions(Context context, String permissions) {
        // Unlike checkAssistantPermission, this does not check installation first. A failed call
        // is only printed, and null is returned when no reply came back. Otherwise the result
        // comes from getNoPermissionStatus, so "" means nothing is denied.
        Bundle bundle = null;
        ContentResolver contentResolver = context.getContentResolver();
        Uri connectProviderUri = getConnectProviderUri(context);
        try {
            //查询32位应用的权限状态
            bundle = contentResolver.call(connectProviderUri, METHOD_CHECK_PERMISSIONS, permissions, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "checkAssistantPermission: bundle = " + bundle);
        if (bundle != null) {
            String deniedPermissions = getNoPermissionStatus(context, permissions, bundle);
            Log.d(TAG, "getAssistantPermissions: " + deniedPermissions);
            return deniedPermissions;
        }
        return null;
    }

    /**
     * Only checks GET_ACCOUNTS in the assistant for one exact package name, on API 28 or later,
     * and only when this app also targets 28 or later. Returns true after a request for it has
     * been issued, and false in every other case, including a null query result or nothing denied.
     */
    public static boolean checkNeedRequestOtherPermissions(Context context, String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            if (TextUtils.equals(pkg, "com.android.chrome")
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.P) {
                String deniedPermissions = AssistantHelper.getAssistantNoPermissions(context, Manifest.permission.GET_ACCOUNTS);
                if (!TextUtils.isEmpty(deniedPermissions)) {
                    if (deniedPermissions.contains(Manifest.permission.GET_ACCOUNTS)) {
                        AssistantHelper.requestPermissions(context, Manifest.permission.GET_ACCOUNTS);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void requestPermissions(Context context, String permissions) {
        Log.d(TAG, "requestPermissions: ");
        boolean installed32 = checkInstalled32(context);
        if (!installed32) return;
        try {
            Intent intent = getPermissionActivityIntent(context);
            intent.putExtra(METHOD_REQUEST_PERMISSIONS, permissions);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When SdkVersionChecks.isAtLeastApi33 is false the result is
     * "android.permission.WRITE_EXTERNAL_STORAGE;android.permission.READ_PHONE_STATE;android.permission.ACCESS_FINE_LOCATION",
     * with no trailing separator; otherwise the storage entry is left out.
     */
    public static String getPermissions(Context context) {
        StringBuilder builder = new StringBuilder();
        if (!SdkVersionChecks.isAtLeastApi33()) {
            builder.append(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            builder.append(";");
        }
        builder.append(Manifest.permission.READ_PHONE_STATE);
        builder.append(";");
        builder.append(Manifest.permission.ACCESS_FINE_LOCATION);
        return builder.toString();
    }

    /**
     * Gives the same list as the one-argument form, plus GET_ACCOUNTS under the same API
     * conditions when pkg contains that package name. This matches with contains, while
     * checkNeedRequestOtherPermissions requires exact equality.
     */
    public static String getPermissions(Context context, String pkg) {
        StringBuilder builder = new StringBuilder();
        if (!SdkVersionChecks.isAtLeastApi33()) {
            builder.append(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            builder.append(";");
        }
        builder.append(Manifest.permission.READ_PHONE_STATE);
        builder.append(";");
        builder.append(Manifest.permission.ACCESS_FINE_LOCATION);
        if (!TextUtils.isEmpty(pkg)) {
            if (pkg.contains("com.android.chrome")
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.P) {
                builder.append(";");
                builder.append(Manifest.permission.GET_ACCOUNTS);
            }
        }
        return builder.toString();
    }

    /**
     * Notified when the association-start dialog is dismissed.
     */
    public interface CallbackForDialogStatus {
        void onDismiss();
    }

    /**
     * Holds the last dialog built, so a second call returns early while it is still showing.
     */
    private static Dialog noticeDialog;//通用AlertDialog

    public static boolean showDialogForAssociationStart(Context context, CallbackForDialogStatus callbackForDialogStatus) {
        Boolean optedOut = SpManager.getSpBoolean(context, "permission_config", "AssociationStart", false);
        Log.d(TAG, "showDialogForAssociationStart: " + optedOut);
        if (optedOut) return false;
        boolean single = true;
        Phone phone = Phone.getPhoneByModel(Phone_Model.getModel(context));
        AppInfo appInfo;
        if (phone == null || (phone != null && phone.getAppByType(4) == null)) {
            appInfo = new AppInfo("", "", "other_assistance_prop", "");
        } else {
            appInfo = phone.getAppByType(4);
        }

        if (appInfo != null && !TextUtils.isEmpty(appInfo.getActivityName())) {
            single = false;
        }
        String msg = appInfo.getHint(context);
        // The hint carries a %s placeholder, which is filled with the assistant's display name.
        msg = String.format(msg, "Multiple Accounts Assist");
        if (noticeDialog != null && noticeDialog.isShowing()) return true;
        // An array, so the checkbox lambda can set a value that the dismiss listener reads later.
        boolean[] isChecked = {false};
        noticeDialog = NoticeDialogUtil.createNoticeDialog(context, true, msg, single, context.getString(R.string.i_know), context.getString(single ? R.string.i_know : R.string.go_set), new NoticeDialogUtil.ButtonCallback() {
            @Override
            public void onLeftClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(Dialog dialog) {
                dialog.dismiss();
                if (TextUtils.isEmpty(appInfo.getActivityName())) return;
                Intent intent = new Intent();
                try {
                    intent.setComponent(new ComponentName(appInfo.getPackageName(), appInfo.getActivityName()));
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "onClickLeft: " + e);
                }
            }
        }, true, checked -> {
            Log.d(TAG, "onCheckedChanged: " + checked);
            isChecked[0] = checked;
        });
        // Shown only from an Activity that is not finishing. Otherwise the new dialog stays in the
        // field but is never shown, and false is returned.
        if (noticeDialog != null && !noticeDialog.isShowing() && context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            noticeDialog.setCanceledOnTouchOutside(false);
            noticeDialog.show();
            // noticeDialog is cleared only when a callback was given. A checked box stores the
            // opt-out that the top of this method reads.
            noticeDialog.setOnDismissListener(dialog -> {
                if (callbackForDialogStatus != null) {
                    callbackForDialogStatus.onDismiss();
                    noticeDialog = null;
                }
                if (isChecked[0]) {
                    SpManager.putSpBoolean(context, "permission_config", "AssociationStart", true);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * 检查安装权限
     *
     * @param context
     * @return null:32位应用未安装或查询失败    true: have permission    false: no permission
     */
    public static Boolean checkCanRequestPackageInstalls(Context context) {
        // The reply is read with getBoolean, so a reply without the key reads as false. Exceptions
        // and a null reply give null, the same as an absent assistant.
        Log.d(TAG, "checkCanRequestPackageInstalls: ");
        boolean installed32 = checkInstalled32(context);
        if (!installed32) return null;
        Bundle bundle;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri connectProviderUri = getConnectProviderUri(context);
            bundle = contentResolver.call(connectProviderUri, METHOD_CHECK_CAN_REQUEST_PACKAGE_INSTALLS, null, null);
            if (bundle != null) {
                return bundle.getBoolean(NAME_CAN_REQUEST_PACKAGE_INSTALLS);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(TAG, "checkCanRequestPackageInstalls: " + e.getMessage());
        }
        return null;
    }

    /**
     * Checks installation directly, so unlike checkInstalled32 it leaves the opt-out flag alone.
     * Returns an empty Bundle when the assistant is absent, otherwise the provider's reply, or
     * null if the call fails.
     */
    public static Bundle uninstallApp(Context context) {
        Bundle result = null;
        boolean installed = PackageUtil.isPackageInstalled(context, getAssistant32PackageName(context));
        Log.d(TAG, "uninstallApp: installed = " + installed);
        if (!installed) {
            return new Bundle();
        }
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri connectProviderUri = getConnectProviderUri(context);
            Bundle bundle = new Bundle();
            // Three package names travel as one semicolon-separated string, sent with uid 1000 in
            // the extras; the string argument of the call is null.
            bundle.putString("pkgNameList", "com.facebook.orca;com.facebook.katana;com.instagram.android");
            bundle.putInt("uid", 1000);
            result = contentResolver.call(connectProviderUri, METHOD_UNINSTALL_APP, null, bundle);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.d(TAG, "uninstallApp: " + throwable.getMessage());
        }
        return result;
    }

    /**
     * When the assistant is missing, the stored AssociationStart opt-out is forced to false, so
     * the dialog can appear again once the assistant is installed. The read defaults to true, so a
     * missing key is also written as false.
     */
    public static boolean checkInstalled32(Context context) {
        LogUtil.d(TAG, "checkInstalled32: ");
        boolean installed = PackageUtil.isPackageInstalled(context, AssistantHelper.getAssistant32PackageName(context));
        if (!installed) {
            boolean optedOut = SpManager.getSpBoolean(context, "permission_config", "AssociationStart", true);
            if (optedOut)
                SpManager.putSpBoolean(context, "permission_config", "AssociationStart", false);
        }
        return installed;
    }
}
