/*
 * Builds and shows a spinner dialog with a message that touch and cancel cannot close. It can
 * remember the dialog as the current one so that dismiss() closes it later. The back key is
 * consumed, and the optional listener is called once per press. One instance serves the whole
 * process and is created lazily with double-checked locking.
 */
package com.app.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.top.R;

public class LoadingDialog {

    /**
     * Only the last dialog shown with needShow true is kept. A newer one replaces this reference
     * without closing the older dialog.
     */
    private Dialog currentDialog = null;

    private static LoadingDialog instance = null;

    public static LoadingDialog getInstance() {
        if (instance == null) {
            synchronized (LoadingDialog.class) {
                if (instance == null) {
                    instance = new LoadingDialog();
                }
            }
        }
        return instance;
    }

    private LoadingDialog() {
    }

    public Dialog showProgress(Context context, String msg) {
        // This form and the three-argument form default to needShow true and no back listener.
        return showProgress(context, msg, true, null);
    }

    public Dialog showProgress(Context context, String msg, boolean needShow) {
        return showProgress(context, msg, needShow, null);
    }

    /**
     * 显示加载对话框
     *
     * @param needShow:
     *            是否保存为当前对话框，以便 dismiss() 关闭
     */
    public Dialog showProgress(Context context, String notice, boolean needShow,
            final OnBackListener listener) {
        // Returns null for a null context or a finishing activity, so callers must check the
        // result.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return null;
        }

        Dialog dialog = null;
        View dialogView = ResourceUtil.inflateLayout(context, R.layout.custom_progress_dialog);
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.custom_progress_dialog_img);
        imageView.setImageResource(R.drawable.spinner);
        // The rotation starts on the image before the dialog is shown.
        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.progress_animator);
        imageView.startAnimation(rotate);

        TextView noteTextView = (TextView) dialogView.findViewById(R.id.progress_note);

        noteTextView.setText(notice);
        dialog = new Dialog(context, R.style.custom_dialog_theme);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.dialog_transparent_bg);
        }
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        // With touch-outside and cancel off, only dismiss() or a call on the returned dialog
        // closes it.
        dialog.setCancelable(false);
        dialog.setOnKeyListener((dialog1, keyCode, event) ->
                dispatchBackKey(listener, dialog1, keyCode, event));
        if (!dialog.isShowing()) {
            try {
                // If show throws, the error is only printed; the dialog is still stored and
                // returned.
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        if (needShow) {
            currentDialog = dialog;
        }
        return dialog;
    }


    /**
     * Consumes every back key event. Only the up of one press reaches the listener.
     */
    private static boolean dispatchBackKey(OnBackListener listener, DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null && event.getAction() == KeyEvent.ACTION_UP) {
                listener.back();
            }
            return true;
        }
        // Other keys return false, so the dialog handles them as usual.
        return false;
    }

    public void dismiss() {
        try {
            if (currentDialog != null && currentDialog.isShowing()) {
                // Uses cancel, and currentDialog drops its reference afterwards.
                currentDialog.cancel();
            }
            // The reference is cleared even when the dialog was not showing, so a second dismiss
            // does nothing.
            currentDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnBackListener {
        void back();
    }
}
