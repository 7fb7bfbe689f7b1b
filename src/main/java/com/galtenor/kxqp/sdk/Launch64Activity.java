/*
 * Acts as the launcher entry of a package whose name ends in ".b64", opening the main package (the
 * same name without that suffix) when it is installed, or otherwise showing a dialog that offers
 * to open it. onCreate checks the suffix, then hideLaunchIfInstalled disables this activity's
 * component when the main package exists and stores the result in mainInstalled, which
 * launchOrPrompt reads to choose between launching and prompting. Dismissing the dialog posts a
 * delayed message that the handler turns into finish(). The static helpers derive the sibling
 * package names and toggle a component's enabled state.
 */
package com.galtenor.kxqp.sdk;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import androidx.core.app.ActivityCompat;

import com.galtenor.kxqp.ui.base.BaseActivity;
import com.galtenor.lib.res.R;
import com.support.lib.helper.AppLauncher;
import com.support.lib.helper.DialogHelper;
import com.support.lib.helper.PackageChecker;

public class Launch64Activity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private Context context;
    private Dialog dialog;
    private boolean mainInstalled;

    /**
     * Only message 11 is acted on; removing any other queued 11s keeps repeated dismissals from
     * running finish more than once.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 11) {
                removeMessages(11);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Launch64Activity", "onCreate");
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_mainactivity);
        // process only package name endWith b64
        if (!context.getPackageName().endsWith(".b64")) {
            finish();
            return;
        }
        // mainInstalled has to be set here, before launchOrPrompt reads it.
        mainInstalled = hideLaunchIfInstalled(context);
        // Even when this call launches the main app and finishes, onCreate goes on to start the
        // service below.
        launchOrPrompt();
        // make smtServService work
        startSmtServ();
    }

    /**
     * Targets the service by explicit component inside this same package rather than by action
     * resolution.
     */
    private void startSmtServ() {
        Log.d("Launch64Activity", "startSmtServService");
        Intent intent = new Intent();
        ComponentName comp = new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtServService");
        intent.setComponent(comp);
        intent.setPackage(getPackageName());
        startService(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getIntent() != null) {
            // A "type" of 2 makes the activity close itself as soon as it leaves the foreground.
            int type = getIntent().getIntExtra("type", -1);
            if (type == 2) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        //  禁用后退键
    }

    /**
     * The "lauch" extra (default true) decides whether an installed main app is opened; an action
     * containing ".action.plta64" skips everything and returns false. Otherwise the dialog is
     * built once, any showing copy is dismissed, and it is shown again when main is missing, while
     * an installed main with launchMain opens main and finishes. Installed main with launchMain
     * false shows nothing and leaves the activity open.
     */
    private boolean launchOrPrompt() {
        Intent intent = getIntent();
        boolean launchMain = true;
        boolean promptInstall = true;
        if (intent != null) {
            launchMain = intent.getBooleanExtra("lauch", true);
            String action = intent.getAction();
            if (action != null && action.contains(".action.plta64")) {
                promptInstall = false;
            }
        }
        if (promptInstall) {
            if (dialog == null) {
                dialog = DialogHelper.createDialog(context,
                        context.getString(R.string.version_main_needed), true,
                        null, context.getString(R.string.b64_download), new DialogHelper.DialogCallback() {
                            @Override
                            public void onCancel(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onDownload(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    AppLauncher.launchApp(context, getMainPackageName(context));
                                    dialog.dismiss();
                                }
                            }
                        });
                // Any dismissal, whether from cancel, download or elsewhere, schedules finish 200
                // ms later through the handler.
                dialog.setOnDismissListener(di -> onDialogDismissed(di));
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (!mainInstalled && dialog != null) {
                dialog.show();
            } else if (mainInstalled && launchMain) {
                startActivity(getPackageManager().getLaunchIntentForPackage(getMainPackageName(context)));
                finish();
            }
        }
        return promptInstall;
    }

    private void onDialogDismissed(DialogInterface di) {
        handler.sendEmptyMessageDelayed(11, 200);
    }

    /**
     * Disables only when the running package differs from main, so inside the main package itself
     * its own entry is never hidden; e.g. "com.x.b64" with "com.x" installed disables this
     * activity and returns true.
     */
    public static boolean hideLaunchIfInstalled(Context context) {
        String mainPackage = getMainPackageName(context);
        boolean installed = PackageChecker.isInstalled(context, mainPackage);
        Log.d("Launch64Activity", "hideLaunch: " + installed + mainPackage);
        if (installed && !TextUtils.equals(context.getPackageName(), mainPackage)) {
            setComponentEnabled(false, Launch64Activity.class.getName(), context);
        }
        return installed;
    }

    public static String getMainPackageName(Context context) {
        // The anchored regex strips just a trailing ".b64": "com.x.b64" becomes "com.x", and
        // "com.x" comes back unchanged.
        return context.getPackageName().replaceAll("\\.b64$", "");
    }

    /**
     * Appends the suffix unconditionally, so the inverse of getMainPackageName only for a main
     * package name.
     */
    public static String getB64PackageName(Context context) {
        return context.getPackageName() + ".b64";
    }

    /**
     * Disabling writes only when the current state is default or enabled, leaving an already
     * disabled component alone; enabling resets to the default (manifest) state, and DONT_KILL_APP
     * keeps the app process alive across either change.
     */
    public static void setComponentEnabled(boolean enabled, String compName, Context context) {
        PackageManager manager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, compName);
        int currentState = manager.getComponentEnabledSetting(componentName);

        if (!enabled
                && (currentState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                || currentState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)) {
            manager.setComponentEnabledSetting(
                    componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } else if (enabled) {
            manager.setComponentEnabledSetting(
                    componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
