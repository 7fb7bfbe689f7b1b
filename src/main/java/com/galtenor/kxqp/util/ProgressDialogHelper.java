/*
 * Shows one full-screen, non-cancelable progress dialog at a time and advances its bar with
 * main-looper messages. startProgressWithMessage builds the dialog from an Activity context, sets
 * a two-minute bar and starts a one-second tick that steps the bar and re-posts itself.
 * startProgressWithBar drives a caller's bar with the same tick. cancelProgress fills the bar,
 * stops the tick and posts a dismiss 100 ms later, which closes the dialog and clears both fields.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.core.res.AppResources;

import java.util.concurrent.TimeUnit;

/**
 * 进度框辅助类
 */
public class ProgressDialogHelper {

    /**
     * Created lazily in getInstance; the dialog, bar and pending messages are shared by every
     * caller.
     */
    private static ProgressDialogHelper instance;
    private Dialog progressDialog;
    private ProgressBar progressBar;

    private final int MSG_PROGRESS_TICK = 1;
    private final int MSG_DISMISS = 2;

    private final Handler handler;

    private ProgressDialogHelper() {
        // Bound to the main looper, so ticks and dismissal run on the UI thread whatever thread
        // posts them.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_PROGRESS_TICK:
                        // 每秒加1，停在最大值前一格
                        if (progressBar != null) {
                            int maxProgress = progressBar.getMax();
                            int currProgress = progressBar.getProgress();
                            Log.d("AsProgressUtil", "handleMessage: progress = " + currProgress);
                            // With the max of 120, the bar stops at 119 after about 119 ticks and
                            // holds there until cancelProgress.
                            if (currProgress < maxProgress - 1) {
                                progressBar.setProgress(currProgress + 1);
                            }
                        }
                        // Re-posted each time, even with no bar, so ticking continues until
                        // cancelProgress or a restart removes it.
                        handler.sendEmptyMessageDelayed(MSG_PROGRESS_TICK, TimeUnit.SECONDS.toMillis(1));
                        break;
                    case MSG_DISMISS:
                        // Clearing the fields means later ticks and cancels see no bar.
                        dismissDialog(progressDialog);
                        progressDialog = null;
                        progressBar = null;
                        break;
                }
            }
        };
    }

    public synchronized static ProgressDialogHelper getInstance() {
        if (instance == null) {
            instance = new ProgressDialogHelper();
        }
        return instance;
    }

    /**
     * 显示进度框等待
     */
    public void startProgress(Context context) {
        startProgressWithMessage(context, null);
    }

    public void startProgressWithMessage(Context context, String message) {
        Log.d("AsProgressUtil", "startAddProgress: ");
        // A non-Activity context builds nothing: the previous dialog, if any, is shown again and
        // the tick still starts.
        if (context instanceof Activity) {
            dismissDialog(progressDialog);
            progressDialog = new Dialog(context, AppResources.style.pop_custom_dialog_theme);

            View progressView = ResourceUtil.inflateLayout(context, AppResources.layout.add_progress);
            progressDialog.setContentView(progressView);

            progressBar = progressView.findViewById(AppResources.id.as_progress);
            // Two minutes in seconds, 120, one step per tick.
            progressBar.setMax((int) TimeUnit.MINUTES.toSeconds(2));
            progressBar.setProgress(0);

            progressDialog.setCancelable(false);
            if (!TextUtils.isEmpty(message)){
                TextView textView = progressView.findViewById(AppResources.id.tv_content);
                textView.setText(message);
            }

            Window window = progressDialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(AppResources.style.dialogFadeAnim);

                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(attributes);
            }
        }
        // Dropping a pending dismiss keeps a cancel from just before from closing the new dialog.
        handler.removeMessages(MSG_DISMISS);
        showDialog(progressDialog);
        // Removing before posting leaves a single tick chain, so repeated starts do not speed up
        // the bar.
        handler.removeMessages(MSG_PROGRESS_TICK);
        handler.sendEmptyMessageDelayed(MSG_PROGRESS_TICK, TimeUnit.SECONDS.toMillis(1));
    }

    public void startProgressWithBar(ProgressBar progressBar){
        Log.d("AsProgressUtil", "startAddProgress: ");
        // No dialog is made; the caller's bar is stepped and later released by the dismiss
        // message.
        this.progressBar = progressBar;
        handler.removeMessages(MSG_PROGRESS_TICK);
        handler.sendEmptyMessageDelayed(MSG_PROGRESS_TICK, TimeUnit.SECONDS.toMillis(1));

    }

    /**
     * 取消进度框
     */
    public void cancelProgress() {
        Log.d("AsProgressUtil", "cancelAddProgress: ");
        // With no bar, nothing is stopped or dismissed and the tick keeps running.
        if (progressBar != null) {
            progressBar.setProgress(progressBar.getMax());
            handler.removeMessages(MSG_PROGRESS_TICK);
            handler.removeMessages(MSG_DISMISS);
            // The 100 ms delay leaves the full bar visible briefly before the dialog closes.
            handler.sendEmptyMessageDelayed(MSG_DISMISS, 100);
        }
    }

    /**
     * 显示某个dialog
     */
    public void showDialog(Dialog dialog) {
        // Exceptions from show are printed and ignored, as are those from dismiss below.
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog(Dialog dialog){
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
