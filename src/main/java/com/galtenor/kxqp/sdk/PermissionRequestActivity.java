/*
 * Requests a permission through PermissionManager, either for "STORAGE" or for the package named
 * in the intent, and on grant starts the same service Launch64Activity starts, forwarding the
 * intent's extras. needRequest and resultReceived are set from the codes returned by
 * requestPermission, checkResult and handleResult, and onStop broadcasts a completion intent when
 * the first is set without the second. A CloseReceiver registered for ACTION_CLOSE_SYSTEM_DIALOGS
 * lets onPause finish early, and onDestroy unregisters it. The "type" extra decides when the
 * activity closes itself: with 2 it stays open after starting the service and finishes on pause
 * once nothing is outstanding.
 */
package com.galtenor.kxqp.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import androidx.core.app.ActivityCompat;

import com.galtenor.kxqp.ui.base.BaseActivity;
import com.galtenor.lib.res.R;
import com.support.lib.helper.CloseReceiver;
import com.support.lib.helper.PermissionManager;
import app.manager.ToastHelper;
import com.support.lib.helper.permission.PermissionDialogHelper;

public class PermissionRequestActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private Context context;

    /**
     * Set by result codes 101 and 102 and cleared in startSmtServ; resultReceived is set only by
     * 102, and the pair decides whether onStop broadcasts.
     */
    private boolean needRequest = false;
    private boolean resultReceived = false;
    private CloseReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("PermissionRequest", "onCreate");
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_mainactivity);
        // hides the b64 launcher entry if the main app is installed
        Launch64Activity.hideLaunchIfInstalled(context);
        getSharedPreferences("extractInfo",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : 4);
        Intent intent = getIntent();
        // Only type 2 replaces the default with the "pkg" extra, which is null when that extra is
        // absent.
        String pkg = "STORAGE";
        if (intent != null) {
            int type = intent.getIntExtra("type", -1);
            if (type == 2) {
                pkg = intent.getStringExtra("pkg");
            }
        }
        // Created inactive here, so registerCloseReceiver registers this instance instead of
        // making a new one.
        receiver = new CloseReceiver();
        receiver.setActive(false);
        registerCloseReceiver(context);

        int type = intent.getIntExtra("type", -1);
        // Types 2 and 4 count as launch-time requests; the negated flag is passed on, and
        // onRequestPermissionsResult recomputes it the same way.
        boolean onLaunch = type == 2 || type == 4;
        int uid = intent.getIntExtra("uid", 0);
        int result = PermissionManager.getInstance().requestPermission(
                context, pkg, uid, !onLaunch, new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // When a dialog is needed, its dismissal finishes if a request is still
                        // outstanding and otherwise starts the service.
                        if (PermissionDialogHelper.needsDialog(context, context.getPackageName())) {
                            PermissionDialogHelper.show(context, context.getPackageName(), new PermissionDialogHelper.DismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (needRequest) {
                                        finishWithFade();
                                    } else {
                                        startSmtServ();
                                    }
                                }
                            });
                        } else {
                            startSmtServ();
                        }
                    }

                    @Override
                    public void onRefused() {
                        finishWithFade();
                    }
                });
        // 101 sets only needRequest, so onStop will broadcast; 102 sets both flags, which
        // suppresses that broadcast; any other code leaves both false.
        if (result == 101) {
            needRequest = true;
        } else if (result == 102) {
            needRequest = true;
            resultReceived = true;
        }
    }

    /**
     * A null context registers nothing; the receiver is created only if none exists yet.
     */
    public void registerCloseReceiver(Context context) {
        if (context != null) {
            if (receiver == null) {
                receiver = new CloseReceiver();
            }
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PermissionManager.getInstance().isPending()) {
            // The pending flag is cleared before finishing so a later resume does not broadcast
            // again; this broadcast carries from=3 rather than the intent's own "from".
            PermissionManager.getInstance().setPending(false);
            Intent done = new Intent(getPackageName() + ".action.addList.done");
            done.putExtra("from", 3);
            sendBroadcast(done);
            finishWithFade();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled only for request 1001 while nothing is pending, with the same code-to-flag
        // mapping as onCreate.
        if (requestCode == 1001
                && !PermissionManager.getInstance().isPending()) {
            int result = PermissionManager.getInstance().checkResult(this);
            if (result == 101) {
                needRequest = true;
            } else if (result == 102) {
                needRequest = true;
                resultReceived = true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("PermissionRequest", "onRequestPermissionsResult");
        if (requestCode == 1001) {
            int type = getIntent().getIntExtra("type", -1);
            boolean onLaunch = type == 2 || type == 4;
            int result = PermissionManager.getInstance().handleResult(this, !onLaunch);
            if (result == 101) {
                needRequest = true;
            } else if (result == 102) {
                needRequest = true;
                resultReceived = true;
            }
        }
    }

    private void startSmtServ() {
        Log.d("PermissionRequest", "startSmtServService");
        // Cleared first so onStop does not broadcast and the grant dialog's dismissal does not
        // finish instead of continuing.
        needRequest = false;
        Intent requestIntent = getIntent();
        String defAction = getPackageName() + ".action.plta64";
        String action = requestIntent.getStringExtra("action");
        // An empty or missing "action" extra falls back to "<package>.action.plta64", the same
        // action Launch64Activity treats as not needing a prompt.
        if (TextUtils.isEmpty(action)) {
            action = defAction;
        }
        Intent intent = new Intent(action);
        ComponentName comp = new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtServService");
        intent.setComponent(comp);
        intent.setPackage(getPackageName());
        Bundle extras = requestIntent.getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        Log.d("PermissionRequest", "startSmtServService from=" + requestIntent.getIntExtra("from", 0));
        startService(intent);
        // Type 2 stays open here; its onPause check finishes it later.
        if (requestIntent.getIntExtra("type", -1) != 2) {
            finishWithFade();
        }
    }

    private void notifyPermissionDone() {
        ToastHelper.show(context, R.string.permission_string);
        Intent intent = new Intent(getPackageName() + ".action.addList.done");
        intent.putExtra("from", getIntent().getIntExtra("from", 0));
        // The broadcast marks permission=1 and copies "from" and "pkg" from the launching intent.
        intent.putExtra("permission", 1);
        intent.putExtra("pkg", getIntent().getStringExtra("pkg"));
        sendBroadcast(intent);
    }

    @Override
    protected void onPause() {
        Log.d("PermissionRequest", "onPause() mNeedRequest = " + needRequest);
        super.onPause();
        // A handled close-system-dialogs event finishes at once, before the type check runs.
        if (receiver.isHandled()) {
            finishWithFade();
            return;
        }
        if (getIntent() == null) {
            return;
        }
        int type = getIntent().getIntExtra("type", -1);
        // For type 2, leaving the foreground closes the activity only if no request is outstanding
        // and the manager has nothing pending.
        if (type == 2 && !needRequest && !PermissionManager.getInstance().isPending()) {
            finishWithFade();
        }
    }

    private void finishWithFade() {
        finish();
        // Called after finish so the exit uses a fade-out and no enter animation.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onStop() {
        Log.d("PermissionRequest", "onStop() mNeedRequest = " + needRequest);
        super.onStop();
        // Runs on every stop, broadcasting only while a 101 result is outstanding and no 102
        // result has arrived.
        if (!resultReceived && needRequest) {
            notifyPermissionDone();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        //  禁用后退键
    }
}
