/*
 * Declares static native methods, overloaded on an int level or a Context, whose bodies come from
 * a native library. Each must be bound by a loaded library before its first call, or the JVM
 * throws UnsatisfiedLinkError.
 */
package com.galtenor.kxqp.util;

import android.content.Context;

public class LocalVipManager {

    /**
     * Boxed, so it starts as null rather than 0.
     */
    private static Integer cachedLevel;

    public static native int a(Context context);

    public static native void a(int level);

    public static native void a(Context context, int level);

    public static native boolean b(int level);

    public static native boolean b(Context context);

    public static native boolean c(int level);

    public static native boolean c(Context context);

    public static native boolean d(int level);

    public static native boolean d(Context context);

    public static native boolean e(int level);

    public static native boolean e(Context context);

    public static native boolean f(int level);

    public static native boolean f(Context context);

    private static native int g(Context context);

    private static native int h(Context context);
}
