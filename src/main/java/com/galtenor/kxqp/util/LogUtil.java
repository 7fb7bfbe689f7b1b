/*
 * Adds native logging calls to BaseLog; LogMessage lets a caller pass a lambda, so the message
 * text is built only when getLog runs.
 */
package com.galtenor.kxqp.util;

import com.android.app.util.log.BaseLog;

/**
 * 日志相关
 */
public class LogUtil extends BaseLog {
    public static native void a(String TAG, LogMessage logMessage);

    public static native void a(String prefix, String log, Throwable e);

    public static native void e(String TAG, String log);

    /**
     * 获取log的接口
     */
    @FunctionalInterface
    public interface LogMessage {
        String getLog();
    }
}
