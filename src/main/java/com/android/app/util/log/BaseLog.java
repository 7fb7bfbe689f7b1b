package com.android.app.util.log;

import android.util.Log;

import com.galtenor.kxqp.util.LogUtil;

/**
 * The log calls of {@link LogUtil} under the names its callers use. Nothing is written unless
 * {@link #enabled} is set (the about screen switches it).
 */
public class BaseLog {
    public static boolean enabled;
    public static final boolean DEBUG = false;
    /** Longest piece logLong writes in one line; logcat cuts longer lines. */
    private static final int MAX_LINE = 3000;

    public static void d(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled) Log.i(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        i(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void b(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (enabled) Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (enabled) Log.w(tag, msg, tr);
    }

    public static void logWarn(String tag, String msg) {
        w(tag, msg);
    }

    public static void logWarn(String tag, String msg, Throwable tr) {
        w(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        if (enabled) Log.e(tag, msg);
    }

    public static void c(String tag, String msg) {
        error(tag, msg);
    }

    /** The message is built only when logging is on. */
    public static void logLazy(String tag, LogUtil.LogMessage message) {
        if (enabled) Log.d(tag, message.getLog());
    }

    public static void splitOut(String tag, LogUtil.LogMessage message) {
        if (enabled) logLong(tag, message.getLog());
    }

    /** Writes a long message in pieces that logcat keeps whole. */
    public static void logLong(String tag, String msg) {
        if (!enabled || msg == null) return;
        for (int start = 0; start < msg.length(); start += MAX_LINE) {
            Log.d(tag, msg.substring(start, Math.min(msg.length(), start + MAX_LINE)));
        }
    }
}
