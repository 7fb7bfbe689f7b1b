/*
 * Runs one permission request that is handed over through a static map. createLaunchIntent stores
 * a PermissionConfig under a unique long key and puts that key in the intent, and onCreate takes
 * the config back out. The activity then asks at once, shows a guide dialog first, or for
 * permanently denied permissions offers a jump to app settings. It reports one outcome through the
 * config's callback and finishes. Request code 1001 routes both runtime requests and the return
 * from settings to onPermissionsResult. The waiting flag and the retained config carry a pending
 * request across recreation.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.main.BroadcastHelper;
import com.app.main.PermissionConfig;
import com.app.main.PermissionDialogUtil;
import com.galtenor.kxqp.util.PermissionUtil;

import java.util.HashMap;
import java.util.Map;

public class PRActivity extends Activity {

    /**
     * Shared by all launches; each entry is removed the first time it is taken.
     */
    private static final Map<Long, PermissionConfig> pendingRequests = new HashMap<>();

    private Context context;
    private PermissionConfig request;
    /** A runtime request or app settings is open; its result comes to a recreated activity. */
    private boolean waiting;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // After a configuration change, the old instance's config comes back here; a fresh launch
        // reads it from the intent instead.
        Object retained = getLastNonConfigurationInstance();
        if (retained instanceof PermissionConfig) {
            request = (PermissionConfig) retained;
            // A guide dialog went with the old activity and is shown again below.
            waiting = savedInstanceState != null && savedInstanceState.getBoolean("waiting");
            // While waiting, nothing is asked again; the pending result reaches this instance and
            // goes to onPermissionsResult.
            if (waiting) {
                return;
            }
        } else {
            request = takePendingRequest(getIntent());
        }
        // An invalid config, including the default one built when no entry was found, reports
        // onSkip and finishes without asking.
        if (request.isValid()) {
            checkAndRequestPermission();
        } else {
            request.getCallback().onSkip();
            finish();
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return request;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("waiting", waiting);
    }

    public static Intent createLaunchIntent(Context context, @NonNull PermissionConfig config) {
        Intent data = new Intent(context, PRActivity.class);

        // The launch time in milliseconds, moved past any key in use, is the map key read back by
        // takePendingRequest.
        long position = System.currentTimeMillis();
        // Two launches in the same millisecond get the keys t and t+1, so one request never
        // overwrites another.
        while (pendingRequests.containsKey(position)) {
            position++;
        }
        data.putExtra("time_stamp", position);
        // Lets the activity be started from a context that is not an activity.
        data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        pendingRequests.put(position, config);
        return data;
    }

    /**
     * Removes the entry, so each key works only once. A missing extra reads as 0, and an unknown
     * key yields a default config.
     */
    @NonNull
    public static PermissionConfig takePendingRequest(Intent intent) {
        long timeStamp = intent.getLongExtra("time_stamp", 0);
        PermissionConfig item = pendingRequests.remove(timeStamp);
        if (item != null) {
            return item;
        } else {
            return new PermissionConfig.Builder().build();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("PRActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        super.onActivityResult(requestCode, resultCode, data);
        // The return from app settings carries no permission list, so the config's own permissions
        // are checked instead.
        if (requestCode == 1001) {
            String[] permissions = request.getPermissions();
            onPermissionsResult(permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        Log.d("PRActivity", "onRequestPermissionsResult " + requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            onPermissionsResult(permissions);
        }
    }

    /**
     * Grants are judged by checking all permissions again, not from any grant array. If all are
     * granted, it notifies the package when asked to and calls onGranted. Otherwise shouldRetry
     * starts the whole flow again, or onDenied is reported.
     */
    private void onPermissionsResult(String[] permissions) {
        waiting = false;
        if (PermissionUtil.hasAllPermissions(context, permissions)) {
            if (request.needNotifyGms()) {
                notifyGoogleServices();
            }
            request.getCallback().onGranted();
            finish();
        } else {
            if (request.shouldRetry()) {
                checkAndRequestPermission();
            } else {
                request.getCallback().onDenied();
                finish();
            }
        }
    }

    private void checkAndRequestPermission() {
        // Permissions that are not permanently denied are requested, with a guide dialog unless
        // the config skips it. Permanently denied ones can only be changed from app settings.
        if (!PermissionUtil.isPermissionPermanentlyDenied(this, request.getPermissions())) {
            if (request.skipGuideDialog()) {
                // Set before the request so that, if the activity is recreated while the system
                // prompt is up, onCreate does not ask again.
                waiting = true;
                PermissionUtil.requestPermissions(this, request.getPermissions(), 1001);
            } else {
                PermissionDialogUtil.showGuideDialog(this, request,
                        new PermissionDialogUtil.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                waiting = true;
                                PermissionUtil.requestPermissions(PRActivity.this, request.getPermissions(),
                                        1001);
                            }

                            @Override
                            public void onCancel() {
                                request.getCallback().onGuideCancel();
                                finish();
                            }

                            @Override
                            public void onDismiss() {
                                request.getCallback().onGuideDismiss();
                                finish();
                            }
                        });
            }
        } else {
            PermissionDialogUtil.showGuideJumpDialog(this, request,
                    new PermissionDialogUtil.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            waiting = true;
                            PermissionUtil.openAppSettings(PRActivity.this, 1001);
                        }

                        @Override
                        public void onCancel() {
                            request.getCallback().onGuideCancel();
                            finish();
                        }

                        @Override
                        public void onDismiss() {
                            request.getCallback().onGuideDismiss();
                            finish();
                        }
                    });
        }
    }

    /**
     * A failure here is only logged, so onGranted still runs after it.
     */
    private void notifyGoogleServices() {
        try {
            BroadcastHelper.getInstance().notifyPackage(request.getUserId(), "com.google.android.gms");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
