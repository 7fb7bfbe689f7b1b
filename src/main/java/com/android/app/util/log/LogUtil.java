/*
 * Wraps android.util.Log so that i, d, e, v and w messages are dropped unless the shared static
 * isDebug flag is true, and a null message is logged as the text "null". The one-argument forms
 * log under the class's default tag. o and fatal log no matter what isDebug is set to: o writes at
 * warn level with "System-" put before the tag, and fatal writes at error level under a fixed tag.
 */
package com.android.app.util.log;

import android.util.Log;

/**
 * <pre>
 *     desc   : log工具类
 * </pre>
 */
public class LogUtil {

    private static final String TAG = "LogUtil";

    /**
     * FATAL EXCEPTION
     */
    public static final String TAG_FATAL = "FATAL EXCEPTION";

    /**
     * Defaults to false, so every gated call is silent until some caller sets it to true; one flag
     * is shared by all callers.
     */
    public static boolean isDebug;

    /**
     * Throws on any call, so no instance can be made and all use goes through the static methods.
     */
    public LogUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void i(final String msg) {
        i(TAG, msg);
    }

    public static void d(final String msg) {
        d(TAG, msg);
    }

    public static void e(final String msg) {
        e(TAG, msg);
    }

    public static void v(final String msg) {
        v(TAG, msg);
    }

    public static void i(final String tag, final String msg) {
        if (isDebug) Log.i(tag, msg == null ? "null" : msg);
    }

    public static void d(final String tag, final String msg) {
        if (isDebug) Log.d(tag, msg == null ? "null" : msg);
    }

    public static void e(final String tag, final String msg) {
        if (isDebug) Log.e(tag, msg == null ? "null" : msg);
    }

    public static void v(final String tag, final String msg) {
        if (isDebug) Log.v(tag, msg == null ? "null" : msg);
    }

    public static void w(final String tag, final String msg) {
        if (isDebug) Log.w(tag, msg == null ? "null" : msg);
    }

    public static void o(final String tag, final String msg) {
        Log.w("System-" + tag, msg == null ? "null" : msg);
    }

    public static void fatal(final String tag, final String msg) {
        // Tag and message are joined by a tab, so tag "Net" and msg "x" log "Net\tx"; a null msg
        // prints as "null" through %s.
        Log.e(TAG_FATAL, String.format("%s\t%s", tag, msg));
    }

}
