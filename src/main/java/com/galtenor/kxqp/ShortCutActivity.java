/*
 * Launches an app picked by the "gamelib" and "user" extras, then closes itself. getLaunchInfo
 * looks the app up in InitialData, and startApp decides what to do with it. If the app is missing,
 * a toast is shown and the activity finishes. If its uid is non-zero and the user is not VIP, a
 * dialog is shown. On the first launch the app is handed to AppStartUtil. A main-looper handler
 * stops the shared launch animation or finishes the activity, and onStop uses it to finish one
 * second later.
 */
package com.galtenor.kxqp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.NewPayActivity;
import com.galtenor.kxqp.util.AppStartUtil;
import com.galtenor.kxqp.util.CommonUtil;
import com.galtenor.kxqp.util.LaunchAnimationDialog;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.StartupTasks;
import com.galtenor.kxqp.util.VipManager;
import com.game.core.ui.StatisticsBuilder;
import com.game.core.ui.AppInfo;
import com.quareren.ui.NoticeDialogUtil;
import com.app.main.ToastUtil;
import com.ironsource.mediationsdk.IronSource;

public class ShortCutActivity extends Activity {
    private static final String TAG = "ShortCutActivity";
    private Context context;
    /**
     * Stays true until launchAutoStart has run once; after that, any further startApp call
     * finishes the activity instead of launching again.
     */
    private boolean firstLaunch = true;
    /**
     * Built on the first showExpiredDialog call and reused on later calls.
     */
    private Dialog expiredDialog;

    /**
     * Message 1 dismisses the launch animation and message 2 finishes. Within this class, only
     * message 2 is sent, from onStop.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage  msg = " + msg.what);
            switch (msg.what) {
                case 1:
                    stopLaunchingAnim();
                    break;
                case 2:
                    finishSelf();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug(TAG, "onCreate: " );
        StartupTasks.setup(this);
        // Must be assigned before getLaunchInfo, because the InitialData lookup receives this
        // field.
        context = this;
        setContentView(R.layout.activity_start_app);
        AppInfo info = getLaunchInfo();
        startApp(info);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.debug(TAG, "onNewIntent: " );
        AppInfo info = getLaunchInfo();
        startApp(info);
    }

    private AppInfo getLaunchInfo () {
        String pkgName = getIntent().getStringExtra("gamelib");
        // When the extra is absent, user 0 is used.
        int userId = getIntent().getIntExtra("user", 0);
        AppInfo appInfo = InitialData.getInstance(context).findApp(userId, pkgName);
        return appInfo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "onResume: ");
        IronSource.onResume(this);
    }

    protected void startApp(AppInfo appInfo) {
        LogUtil.debug(TAG, "toStart: appInfo = " + appInfo);
        // A null result means no app matched the package and user pair, for example after it was
        // removed.
        if (appInfo == null) {
            ToastUtil.showToastById(this,R.string.already_removed);
            finishSelf();
            return;
        }
        // Only a non-zero uid needs VIP status. An app with uid 0 passes here whatever VIP
        // returns.
        if (appInfo.getUid() != 0 && !VipManager.isVip(context)) {
            showExpiredDialog();
            return;
        }

        // Reached on a repeat call, such as onNewIntent after the first launch. That call stops
        // the animation and finishes without launching.
        if (!firstLaunch) {
            Log.d(TAG, "toStart finish ");
            stopLaunchingAnim();
            finishSelf();
            return;
        }
        AppStartUtil.launchAutoStart(context, appInfo);
        // Set after the launch call, so only the first successful call reaches launchAutoStart.
        firstLaunch = false;
        Log.d(TAG, "toStart end");
    }

    private void showExpiredDialog() {
        // A one-element array lets the listeners change the flag from inside anonymous code. The
        // listeners keep the array from the call that builds the dialog, and arrays made on later
        // calls are not read.
        boolean[] isClickPayButton = {false};
        if (expiredDialog == null) {
            expiredDialog = NoticeDialogUtil.createConfirmDialog(context, context.getString(R.string.free_timeout_dialog)
                    , true, null
                    , context.getString(R.string.ok), new NoticeDialogUtil.ButtonClickListener() {
                        @Override
                        public void onRightClick(Dialog dialog) {
                            isClickPayButton[0] = true;
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            NewPayActivity.start(context, 7);
                            StatisticsBuilder.create().newBean().withDescription("会员过期提示弹窗-确定")
                                    .withPriKey1(104000).withPriKey2(2)
                                    .withIntKey0()
                                    .upload(context);
                        }

                        @Override
                        public void onLeftClick(Dialog dialog) {

                        }
                    });
            // Dismissal by either route finishes the activity. The pay button also dismisses, so
            // it passes through here with the flag already set.
            expiredDialog.setOnDismissListener(dialogInterface -> {
                onExpiredDialogDismiss(isClickPayButton, dialogInterface);
            });
        }
        // Skips the show and its statistics upload while the dialog is already visible.
        if (expiredDialog != null && !expiredDialog.isShowing()) {
            CommonUtil.showDialogSafely(expiredDialog);
            StatisticsBuilder.create().newBean().withDescription("会员过期提示弹窗-展示")
                    .withPriKey1(104000).withPriKey2(1)
                    .withIntKey0()
                    .upload(context);
        }
    }

    /**
     * Finishes first and then records the cancel event only when the pay button was not pressed.
     * The three priKey2 values are 1 for shown, 2 for confirmed and 3 for cancelled.
     */
    private void onExpiredDialogDismiss(boolean[] isClickPayButton, DialogInterface dialogInterface) {
        finishSelf();
        if (!isClickPayButton[0]) {
            StatisticsBuilder.create().newBean().withDescription("会员过期提示弹窗-取消")
                    .withPriKey1(104000).withPriKey2(3)
                    .withIntKey0()
                    .upload(context);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.debug(TAG, "onPause: " );
        IronSource.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.debug(TAG, "onStart: " );
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.debug(TAG, "onStop: " );
        stopLaunchingAnim();
        // finish this activity one second after it is no longer visible
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.debug(TAG, "onDestroy: ");
        // Clears the pending finish so that the handler does not call finish on a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        if (expiredDialog != null && expiredDialog.isShowing()) {
            // The listener is removed before dismissing, so onExpiredDialogDismiss does not run
            // during destroy. Without this, it would finish again and upload a cancel event.
            expiredDialog.setOnDismissListener(null);
            expiredDialog.dismiss();
        }
    }

    private void stopLaunchingAnim() {
        LogUtil.debug(TAG, "stopLaunchingAnim: ");
        // The animation dialog is a shared singleton, so it is dismissed only when it is actually
        // showing.
        if (LaunchAnimationDialog.getInstance().isDialogShowing()) {
            LaunchAnimationDialog.getInstance().dismissDialog();
        }
    }

    /**
     * One exit path for all cases: the handler's message 2, each early return in startApp, and the
     * dialog dismiss listener.
     */
    private void finishSelf() {
        LogUtil.debug(TAG, "finishSelf: ");
        finish();
    }
}
