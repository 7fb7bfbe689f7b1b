/*
 * Drives a slow progress bar on the main thread and can also own a full-screen progress dialog. A
 * main-looper handler sends itself a tick every second that moves the current bar up by one,
 * stopping one short of its max. The bar fills only when completeProgress is called, which sets it
 * to max, cancels ticks and, 100 ms later, dismisses the dialog and drops both references. Callers
 * either open the owned dialog with showProgressDialog or attach an outside bar with
 * startProgress; both restart the tick loop on the single shared instance.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.top.R;

import java.util.concurrent.TimeUnit;

public class ProgressDialogManager {
    private static ProgressDialogManager instance;

    private final int MSG_TICK = 1;
    private final int MSG_DISMISS = 2;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TICK:
                    // With no bar attached, a tick only reschedules itself, so the loop keeps
                    // running until completeProgress removes it.
                    int max = 100;
                    if (progressBar != null) {
                        max = progressBar.getMax();
                        int progress = progressBar.getProgress();
                        new StringBuilder().append("handleMessage: progress = ").append(progress);
                        // For the dialog's max of 120, the bar climbs from 0 to 119 over about two
                        // minutes and then waits there.
                        if (progress < max - 1) {
                            progressBar.setProgress(progress + 1);
                        }
                    }
                    getHandler(ProgressDialogManager.this).sendEmptyMessageDelayed(MSG_TICK, TimeUnit.SECONDS.toMillis(1));
                    break;
                case MSG_DISMISS:
                    // Clearing both references makes later ticks and completeProgress do nothing
                    // until a new bar is attached.
                    dismissDialog(getDialog(ProgressDialogManager.this));
                    setDialog(ProgressDialogManager.this, null);
                    setProgressBar(ProgressDialogManager.this, null);
                    break;
            }
        }
    };
    private ProgressBar progressBar;
    private Dialog dialog;

    /**
     * These static accessors let the handler's anonymous subclass reach the instance fields.
     */
    static Handler getHandler(ProgressDialogManager manager) { return manager.handler; }

    static ProgressBar getProgressBar(ProgressDialogManager manager) { return manager.progressBar; }

    static Dialog getDialog(ProgressDialogManager manager) { return manager.dialog; }

    static void setProgressBar(ProgressDialogManager manager, ProgressBar progressBar) { manager.progressBar = progressBar; }

    static void setDialog(ProgressDialogManager manager, Dialog dialog) { manager.dialog = dialog; }

    public static synchronized ProgressDialogManager getInstance() {
        if (instance == null) {
            instance = new ProgressDialogManager();
        }
        return instance;
    }

    /**
     * This does nothing when no bar is attached, including after an earlier completion has cleared
     * it.
     */
    public void completeProgress() {
        if (progressBar != null) {
            progressBar.setProgress(progressBar.getMax());
            handler.removeMessages(MSG_TICK);
            handler.removeMessages(MSG_DISMISS);
            handler.sendEmptyMessageDelayed(MSG_DISMISS, 100);
        }
    }

    /**
     * Null or already hidden dialogs are skipped, and any exception from dismiss is printed and
     * swallowed.
     */
    public void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog(Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ProgressDialogManager() {

    }

    public void showProgressDialog(Context context, String title) {
        // Only an Activity gets a new dialog; any other context shows the current dialog, which
        // may be null, and still restarts the ticks.
        if (context instanceof Activity) {
            dismissDialog(dialog);
            dialog = new Dialog(context, R.style.pop_custom_dialog_theme);

            View dialogView = ResourceUtil.inflate(context, R.layout.add_progress);
            dialog.setContentView(dialogView);
            progressBar = dialogView.findViewById(R.id.as_progress);
            // The max is two minutes counted in seconds, which is 120, at one tick per second.
            progressBar.setMax((int)TimeUnit.MINUTES.toSeconds(2));
            progressBar.setProgress(0);
            dialog.setCancelable(false);
            if (!TextUtils.isEmpty(title)) {
                TextView tv = dialogView.findViewById(R.id.tv_content);
                tv.setText(title);
            }

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                //设置dialog弹出时候的动画
                dialogWindow.setWindowAnimations(R.style.dialogFadeAnim);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);
            }
        }

        showDialog(dialog);

        // Cancelling a pending dismissal stops an earlier completeProgress from closing this new
        // dialog 100 ms after it opens.
        handler.removeMessages(MSG_DISMISS);
        handler.removeMessages(MSG_TICK);
        handler.sendEmptyMessageDelayed(MSG_TICK, TimeUnit.SECONDS.toMillis(1));
    }

    /**
     * Attaches a bar owned elsewhere without creating a dialog; only pending ticks are cancelled
     * before the loop restarts.
     */
    public void startProgress(ProgressBar bar) {
        progressBar = bar;
        handler.removeMessages(MSG_TICK);
        handler.sendEmptyMessageDelayed(MSG_TICK, TimeUnit.SECONDS.toMillis(1));
    }
}
