/*
 * Resolves the current process name and caches it in a static field, trying three sources in
 * order: Application.getProcessName on Android P and later, ActivityThread.currentProcessName
 * through reflection, and the first line of /proc/<pid>/cmdline. Each lookup catches its own
 * failures and yields null, so the next source is tried.
 */
package com.galtenor.kxqp.util;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;

/**
 * 获取进程名工具类
 */
public class ProcessNameUtil {
    /** 缓存的进程名 */
    private static String cachedProcessName = null;

    /**
     * 获取进程名
     * 如果已缓存则直接返回，否则尝试获取并缓存
     *
     * @return 进程名
     */
    public static String getProcessName() {
        // A null result is not treated as cached, so a call that found nothing retries every
        // source next time.
        if (cachedProcessName != null) {
            return cachedProcessName;
        }

        String processName = null;
        //方式1：通过应用名获取
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                processName = Application.getProcessName();
            } catch (Exception e) {
                processName = null;
            }
        }
        // An empty string counts as a miss, the same as null.
        if (TextUtils.isEmpty(processName)) {
            //方式2：通过反射获取
            processName = getProcessNameFromActivityThread();

            if (TextUtils.isEmpty(processName)) {
                //方式3：通过proc文件获取
                processName = getProcessNameFromProc();
            }
        }

        cachedProcessName = processName;
        return processName;
    }

    /**
     * 方式2：通过反射获取当前进程名
     */
    private static String getProcessNameFromActivityThread() {
        try {
            // Loads the class without initializing it through the framework class loader; the
            // static method is then invoked with a null receiver.
            Class<?> activityThread = Class.forName("android.app.ActivityThread",
                    false, Application.class.getClassLoader());
            Method method = activityThread.getDeclaredMethod("currentProcessName");
            method.setAccessible(true);
            Object result = method.invoke(null);
            if (result instanceof String) {
                return (String) result;
            }
        } catch (Throwable e) {
            new StringBuilder().append("getProcessName2 failed : ").append(e.getMessage());
        }
        return null;
    }

    /**
     * 方式3：通过读取 /proc/[pid]/cmdline 文件获取
     */
    private static String getProcessNameFromProc() {
        try {
            int pid = android.os.Process.myPid();
            File file = new File("/proc/" + pid + "/cmdline");
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                // cmdline holds NUL-separated arguments; trim strips trailing NUL characters
                // because it removes every char up to U+0020. An empty file makes readLine return
                // null, and the resulting exception is caught below, giving null.
                return reader.readLine().trim();
            } finally {
                reader.close();
            }
        } catch (Throwable e) {
            new StringBuilder().append("getProcessName3 failed : ").append(e.getMessage());
        }
        return null;
    }
}
