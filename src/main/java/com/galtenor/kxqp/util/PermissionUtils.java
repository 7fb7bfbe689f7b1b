/*
 * Checks Android runtime permissions and remembers, in the "permission_config" preferences, which
 * permission names have been requested, with one boolean per name. requestPermissions launches the
 * system request and then records the names. shouldRequestPermissions uses those records with the
 * rationale flag, and openAppSettings opens the app's details screen in system settings.
 */
package com.galtenor.kxqp.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.prefs.SpManager;

public class PermissionUtils {

    /**
     * Despite the name, this only records each name as requested; it never asks the system. Names
     * already stored as true are left unchanged.
     */
    public static void requestMissingPermissions(Context context, String[] requiredPermissions) {
        for (String permission : requiredPermissions) {
            if (!wasPermissionRequested(context, permission)) {
                SpManager.putSpBoolean(context, "permission_config", permission, true);
            }
        }
    }

    /**
     * Below API 23, permissions are granted at install time, so this returns true without
     * checking.
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        if (SdkVersionChecks.isAtLeastApi23()) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * An empty array, or any device below API 23, gives true.
     */
    public static boolean hasAllPermissions(@NonNull Context context, @NonNull String[] permissions) {
        if (SdkVersionChecks.isAtLeastApi23()) {
            for (String permission : permissions) {
                if (!hasPermission(context, permission)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True for the first permission that is denied, was recorded as requested, and has no
     * rationale to show. For example, a denied CAMERA that was requested before and has no
     * rationale returns true.
     */
    public static boolean shouldRequestPermissions(Activity activity, String... requiredPermissions) {
        if (SdkVersionChecks.isAtLeastApi23()) {
            for (String permission : requiredPermissions) {
                if (!hasPermission(activity, permission) && wasPermissionRequested(activity, permission) && !shouldShowRationale(activity, permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasStoragePermission(@NonNull Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void openAppSettings(Context context, ActivityResultLauncher<Intent> launcher) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package: URI built from this app's own name picks the settings page to open.
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            launcher.launch(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean wasPermissionRequested(Context context, String permission) {
        return SpManager.getSpBoolean(context, "permission_config", permission, false);
    }

    public static void requestPermissions(Context context, ActivityResultLauncher<String[]> launcher, String[] requiredPermissions){
        launcher.launch(requiredPermissions);
        // Names are recorded right after launch, whatever the user answers.
        requestMissingPermissions(context, requiredPermissions);
    }

    public static boolean shouldShowRationale(Activity activity, String permission){
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
