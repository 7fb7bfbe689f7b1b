/*
 * Maps a few package names to permission request setups. Before a package is used, it either
 * starts PRActivity to ask for the missing permissions or reports them granted at once. A request
 * is shown only when the setup asks for one, some permission is missing and the user has not set
 * the key_never_mind_ flag for it. Packages not in the map get an empty builder.
 */
package com.galtenor.kxqp.util;

import android.Manifest;
import android.content.Context;

import androidx.annotation.NonNull;

import com.app.main.PermissionConfig;
import com.app.core.main.SharedPrefs;
import com.galtenor.kxqp.ui.PRActivity;

import java.util.HashMap;

public class PermissionPrompter {

    /**
     * Three packages share one builder that requires phone-state access, and a fourth gets an
     * optional storage-write setup.
     */
    private static final HashMap<String, PermissionConfig.Builder> PERMISSION_CONFIGS =
            new HashMap<String, PermissionConfig.Builder>() {
                {
                    PermissionConfig.Builder config = new PermissionConfig.Builder()
                            .setPermissions(new String[]{Manifest.permission.READ_PHONE_STATE})
                            .setRequired(true);
                    put("com.instagram.android", config);
                    put("com.facebook.katana", config);
                    put("com.facebook.orca", config);

                    put("com.galtenor.multiaccounts", new PermissionConfig.Builder()
                            .setPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                            .setOptional(true));
                }
            };

    @NonNull
    private static PermissionConfig.Builder getPermissionConfig(String packageName) {
        PermissionConfig.Builder config = PERMISSION_CONFIGS.get(packageName);
        if (config != null) {
            // Mutates the shared static builder, so the three packages sharing one builder carry
            // whichever name was looked up last.
            config.setPackageName(packageName);
            return config;
        }
        return new PermissionConfig.Builder();
    }

    /**
     * A null setup, one that should not request, or all permissions already held return false;
     * otherwise the never-mind flag decides.
     */
    public static boolean shouldShowPermissionDialog(Context context, PermissionConfig config) {
        if (config != null && config.shouldRequest() &&
                !PermissionUtil.hasAllPermissions(context, config.getPermissions())) {
            return !SharedPrefs.getBoolean(context, "permission_config",
                    "key_never_mind_" + config.getKey(), false);
        }
        return false;
    }

    public static void requestPermission(Context context, String packageName,
                                         @NonNull PermissionConfig.PermissionCallback callback) {
        // Uses request code 0.
        requestPermission(context, 0, packageName, callback);
    }

    public static void requestPermission(Context context, int requestCode, String packageName,
            @NonNull PermissionConfig.PermissionCallback callback) {
        PermissionConfig.Builder result = getPermissionConfig(packageName);
        // The first build only tests the condition; the launch intent uses a second build that
        // adds the request code and callback.
        if (shouldShowPermissionDialog(context, result.build())) {
            context.startActivity(PRActivity.createLaunchIntent(context,
                    result.setRequestCode(requestCode).setCallback(callback).build()));
        } else {
            // Reports granted whenever no dialog is needed, including when permissions are missing
            // but the never-mind flag is set.
            callback.onGranted();
        }
    }

    public static void requestPermission(Context context,
                                         @NonNull PermissionConfig.PermissionCallback callback) {
        // Looks up this app's own package name in the map.
        requestPermission(context, context.getPackageName(), callback);
    }

}
