/*
 * Shows a window-filling dialog with a spinning image and a note, and remembers the last tracked
 * dialog so that dismiss can close it later. The manager is a process-wide singleton, so all
 * callers share the tracked dialog. A new tracked dialog replaces the reference to the previous
 * one, which then stays open unless closed another way. A cancel callback, when given, both makes
 * the dialog cancelable and runs on cancel.
 */
package app.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.top.R;
import com.galtenor.kxqp.util.ResourceUtil;

public class ProgressDialogManager {

    private static ProgressDialogManager instance = null;

    private Dialog dialog = null;

    private ProgressDialogManager() {

    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists.
     */
    public static ProgressDialogManager getInstance() {
        if (instance == null) {
            synchronized (ProgressDialogManager.class) {
                if (instance == null) {
                    instance = new ProgressDialogManager();
                }
            }
        }
        return instance;
    }

    private static void notifyCancel(CancelCallback cancelCallback, DialogInterface dialogInterface) {
        if (cancelCallback != null) {
            cancelCallback.onCancel();
        }
    }

    public interface CancelCallback {
        void onCancel();
    }

    /**
     * Closes with cancel, not dismiss, so a callback passed to showProgressInternal runs here too;
     * any exception is logged and ignored.
     */
    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tracked and without a callback, so Back cannot cancel it; it closes through dismiss or the
     * returned reference.
     */
    public Dialog showProgress(Context context, String noteStr) {
        return showProgressTracked(context, noteStr, true);
    }

    /**
     * @param trackDialog 是否记录新生成的{@link Dialog}，以便之后通过{@link #dismiss()}关闭
     */
    public Dialog showProgressTracked(Context context, String noteStr, boolean trackDialog) {
        return showProgressInternal(context, noteStr, trackDialog, null);
    }

    /**
     * trackDialog decides whether this dialog becomes the one dismiss() closes; it does not
     * affect the cancel callback. Returns null when context is null or its activity is finishing.
     */
    public Dialog showProgressInternal(Context context, String noteStr, boolean trackDialog, final CancelCallback cancelCallback) {
        if (context == null || (context instanceof Activity && ((Activity)context).isFinishing())) {
            return null;
        }

        View progressView = ResourceUtil.inflateLayout(context, R.layout.custom_progress_dialog);
        ImageView img = (ImageView) progressView.findViewById(R.id.custom_progress_dialog_img);
        img.setImageResource(R.drawable.spinner);
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.progress_animator);
        img.startAnimation(animation);
        TextView tv = (TextView) progressView.findViewById(R.id.progress_note);
        tv.setText(noteStr);
        Dialog progressDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        progressDialog.setContentView(progressView);
        Window dialogWindow = progressDialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        // Without a callback Back cannot close the dialog, and touches outside never can.
        final boolean cancelable = cancelCallback != null;
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(dialog -> notifyCancel(cancelCallback, dialog));
        if(!progressDialog.isShowing()){
            // If show throws, the error is logged, and the dialog is still returned and, when
            // asked, tracked.
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (trackDialog) {
            this.dialog = progressDialog;
        }
        return progressDialog;
    }

}
