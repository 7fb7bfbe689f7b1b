package com.galtenor.kxqp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.app.main.SharedPrefs;

/**
 * 权限相关的工具
 */
public class PermissionUtil {

    /**
     * check the write external storage permission.
     */
    public static boolean isWriteStorageGranted(@NonNull Context context) {
        // Below Android M this returns true, as hasPermission does.
        return hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * check if all the permissions are granted.
     */
    public static boolean hasAllPermissions(@NonNull Context context, @NonNull String[] permissions) {
        // Below Android M, or for an empty array, the result is true.
        if (isRuntimePermissionSupported()) {
            for (String permission : permissions) {
                if (!hasPermission(context, permission)) {
                    return false;
                }
            }
        }
        return true;

    }

    /**
     * check if the permission is granted.
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        if (isRuntimePermissionSupported()) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

    /**
     * Check if the version is approved runtime permission.
     */
    public static boolean isRuntimePermissionSupported() {
        // Runtime permission checks apply only from Android M (API 23) on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * check if the permission is permanently denied.
     *
     * @param activity    the activity used for the check
     * @param permissions the permissions to check
     * @return true means one of the specified permissions is permanently denied
     */
	/*
		1. The permission is granted, return false;
		2. The permission is denied, return false;
		3. The permission is asked  first time,  return false;
		4. The permission is permanently denied, return true;
	 */
    public static boolean isPermissionPermanentlyDenied(Activity activity, String... permissions) {
        // Below Android M no permission can be denied at runtime, so nothing counts as permanently
        // denied.
        if (!isRuntimePermissionSupported()) {
            return false;
        }
        boolean result = false;
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                //1. the permission is denied
                //2. the permission is first asked
                //3. the permission is permanently denied
                boolean requested = wasPermissionRequested(activity, permission);
                if (requested &&
                        !shouldShowPermissionRationale(activity, permission)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * check the permission is requested.
     */
    public static boolean wasPermissionRequested(Context context, String permission) {
        // The flag lives in the "permission_config" preferences, keyed by permission name. Only
        // markPermissionsRequested writes it, and it only ever writes true.
        return SharedPrefs.getBoolean(context, "permission_config", permission, false);
    }

    /**
     * mark the permission is requested.
     */
    public static void markPermissionsRequested(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!wasPermissionRequested(context, permission)) {
                SharedPrefs.putBoolean2(context, "permission_config", permission, true);
            }
        }
    }

    /**
     * Get the should show rationale for user's request.
     */
    public static boolean shouldShowPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * request permissions.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        // The request is asynchronous, so the permissions are marked as requested before the user
        // answers.
        markPermissionsRequested(activity, permissions);
    }

    /**
     * 跳转到应用详情
     * Open the Application's details settings;
     */
    public static void openAppSettings(Activity activity, int requestCode) {
        // The catch covers devices where no activity handles the app details intent. In that case
        // the call only logs.
        try {
            Intent settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            settingsIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(settingsIntent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
