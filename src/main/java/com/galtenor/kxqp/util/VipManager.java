/*
 * Exposes native methods whose bodies live in a loaded native library, plus one Java helper,
 * logVip, that routes a message through LogUtil.
 */
package com.galtenor.kxqp.util;

import android.content.Context;

public class VipManager {

    public static void logVip(final Context context, String tag, String msg) {
        // The lambda captures context and msg and defers the native formatting call until LogUtil
        // invokes getLog, so nothing is computed if getLog is never called.
        LogUtil.a(tag, () -> _lambda$EdYw0AXO6cEYjWm6mUW3fj6MtUo(context, msg));
    }

    public static native int a(Context context);

    private static native String a(Context context, String msg);

    public static native void a(Context context, boolean isVip);

    public static native boolean b(Context context);

    public static native boolean c(Context context);

    public static native boolean d(Context context);

    public static native boolean e(Context context);

    public static native boolean f(Context context);

    public static native boolean g(Context context);

    public static native boolean h(Context context);

    public static native void i(Context context);

    private static native String _lambda$EdYw0AXO6cEYjWm6mUW3fj6MtUo(Context context, String msg);
}
