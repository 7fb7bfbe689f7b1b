/*
 * Shows simulated progress for a long add operation. The singleton holds either a full-screen,
 * non-cancelable dialog it builds itself or a ProgressBar passed in by the caller. A main-looper
 * Handler advances the bar by one each second and stops one short of the maximum.
 * cancelAddProgress jumps the bar to full and, 100 ms later, dismisses the dialog and drops both
 * references. Each start first removes pending messages, so only one tick chain runs at a time.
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

import com.galtenor.kxqp.main.R;

import java.util.concurrent.TimeUnit;

public class AsProgressUtil {
    private static final String TAG = "AsProgressUtil";
    private ProgressBar mProgressBar;
    private Dialog mProgressDialog;
    private static AsProgressUtil mUtils;

    /**
     * Lazily created under the class lock; the handler, bar and dialog are shared by all callers.
     */
    public static synchronized AsProgressUtil getInstance() {
        if (mUtils == null) {
            mUtils = new AsProgressUtil();
        }
        return mUtils;
    }

    private AsProgressUtil() {

    }

    public void startAddProgress(Context context) {
        startAddProgress(context, null);
    }

    public void startAddProgress(Context context, String tip) {
        Log.d(TAG, "startAddProgress: ");
        // Only an Activity context builds a new dialog; otherwise showDialog receives whatever
        // dialog is already held, and nothing is shown if that is null.
        if (context instanceof Activity) {
            dismissDialog(mProgressDialog);
            mProgressDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
            View view = ResourceUtilUser.getLayout(context, R.layout.add_progress);
            mProgressDialog.setContentView(view);
            mProgressBar = view.findViewById(R.id.as_progress);
            // The maximum is 120, one step per one-second tick, so the bar reaches 119 after about
            // two minutes and waits there for a cancel.
            mProgressBar.setMax((int) TimeUnit.MINUTES.toSeconds(2));
            mProgressBar.setProgress(0);
            mProgressDialog.setCancelable(false);
            if (!TextUtils.isEmpty(tip)) {
                TextView tv = view.findViewById(R.id.tv_content);
                tv.setText(tip);
            }
            Window window = mProgressDialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.dialogFadeAnim);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
        }
        showDialog(mProgressDialog);
        // Removing both messages stops an earlier tick chain, and it keeps a pending dismiss from
        // closing the dialog just shown.
        mHandler.removeMessages(MSG_UPDATE_PROGRESS);
        mHandler.removeMessages(MSG_CANCEL_PROGRESS);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, TimeUnit.SECONDS.toMillis(1));
    }

    /**
     * No maximum is set here, so the bar's own maximum bounds the ticks.
     */
    public void startAddProgress(ProgressBar bar) {
        Log.d(TAG, "startAddProgress: ");
        // A cancel still pending would drop this bar, so its dismiss is done now instead.
        if (mHandler.hasMessages(MSG_CANCEL_PROGRESS)) {
            mHandler.removeMessages(MSG_CANCEL_PROGRESS);
            dismissDialog(mProgressDialog);
            mProgressDialog = null;
        }
        mProgressBar = bar;
        mHandler.removeMessages(MSG_UPDATE_PROGRESS);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, TimeUnit.SECONDS.toMillis(1));
    }

    public void cancelAddProgress() {
        Log.d(TAG, "cancelAddProgress: ");
        // Without a held bar, nothing is filled or scheduled.
        if (mProgressBar != null) {
            mProgressBar.setProgress(mProgressBar.getMax());
            mHandler.removeMessages(MSG_UPDATE_PROGRESS);
            mHandler.removeMessages(MSG_CANCEL_PROGRESS);
            //延迟100ms后再隐藏
            mHandler.sendEmptyMessageDelayed(MSG_CANCEL_PROGRESS, 100);
        }
    }

    /**
     * Exceptions from show are caught and printed so that a failed show does not reach the caller.
     */
    public void showDialog(Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Message codes for the periodic tick and the delayed dismiss.
     */
    private final int MSG_UPDATE_PROGRESS = 1;
    private final int MSG_CANCEL_PROGRESS = 2;
    /**
     * Bound to the main Looper, so ticks and the dismiss run on the UI thread whatever thread the
     * calls came from.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS: {
                    if (mProgressBar != null) {
                        int seconds = mProgressBar.getMax();
                        int progress = mProgressBar.getProgress();
                        Log.d(TAG, "handleMessage: progress = " + progress);
                        // With a maximum of 120, progress 118 becomes 119; at 119 it stays put, so
                        // only a cancel fills the bar.
                        if (progress < seconds -1) {
                            ++progress;
                            mProgressBar.setProgress(progress);
                        }
                    }
                    // The tick reschedules itself even when no bar is held, and it ends only when
                    // a start or cancel removes the message.
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, TimeUnit.SECONDS.toMillis(1));
                    break;
                }
                case MSG_CANCEL_PROGRESS: {
                    // Clearing both fields makes a later cancelAddProgress do nothing until a new
                    // start.
                    dismissDialog(mProgressDialog);
                    mProgressDialog = null;
                    mProgressBar = null;
                    break;
                }
            }
        }
    };

}
