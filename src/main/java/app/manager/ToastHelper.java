/*
 * Shows short toasts through one shared Toast, created on first use and afterwards reused by
 * replacing its text and showing it again. Calls from other threads are posted to a Handler on the
 * main looper, so the Toast is always touched on the main thread.
 */
package app.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * Toast提醒帮助类
 *
 */
public class ToastHelper {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Toast toast;

    private static void showToastNow(Context context, String text)
    {
        if (toast == null)
        {
            // Built with the application context, so the static Toast holds that rather than the
            // caller's context.
            toast = Toast.makeText(context.getApplicationContext(), text,
                    Toast.LENGTH_SHORT);
            toast.show();
        }
        else
        {
            toast.setText(text);
            toast.show();
        }
    }


    private static void postToast(Context context, String text) {
        showToastNow(context, text);
    }

    public static void showToastResId(Context context, @StringRes int stringId) {
        showToast(context, context.getString(stringId));
    }

    public static void showToast(Context context, String text) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showToastNow(context, text);
        } else {
            mainHandler.post(() -> postToast(context, text));
        }
    }
}
