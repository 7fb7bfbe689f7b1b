/*
 * Shows a short toast from any thread: calls on the main thread show it at once, and calls from
 * other threads are posted to a main-looper handler. Later calls reuse the first Toast and only
 * replace its text, so quick messages update one toast.
 */
package com.app.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;

public class ToastUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Toast toast;

    public static void showToast(Context context, @StringRes int messageRes) {
        showToast(context, context.getString(messageRes));
    }

    public static void showToast(Context context, String message) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showToastNow(context, message);
        } else {
            mainHandler.post(() -> postToast(context, message));
        }
    }

    private static void postToast(Context context, String message) {
        showToastNow(context, message);
    }

    private static void showToastNow(Context context, String message) {
        if (toast == null) {
            // Built with the application context, so the static field does not hold the caller's
            // context.
            toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast.setText(message);
            toast.show();
        }
    }
}
