/*
 * Drives an optional UmengUtil class through reflection. Any lookup or call failure is printed and
 * the call becomes a no-op. preInitUmeng must run first, because it alone sets umengEnabled, which
 * initUmeng and notifyKillProcess check before calling anything. In the main process it also
 * aligns a crash-capture setting with that flag. initUmeng passes a Supplier that, when asked,
 * builds a JSON description of the current process from each virtual user's running-process list
 * and package data.
 */
package com.galtenor.kxqp.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import androidx.core.util.Predicate;
import androidx.core.util.Supplier;

import com.galtenor.kxqp.core.PlatformSdk;
import com.app.main.AppInfo;
import com.app.main.BroadcastHelper;
import com.galtenor.kxqp.model.UmengDebugBean;
import com.galtenor.kxqp.ui.InitialData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 通过反射调用友盟工具类 UmengUtil
 */
public class UmengAgentUtil {

    /**
     * Assigned only in preInitUmeng and only to true, so once set it stays true for the life of
     * the process.
     */
    private static boolean umengEnabled;

    /**
     * 预初始化友盟
     */
    public static void preInitUmeng(Context context) {
        boolean umengWorking = FunctionSwitchUtil.isUmengRandomOn(context);
        if (umengWorking) {
            umengEnabled = true;
            invokeUmengMethod(context, "preInit", new Class[]{Context.class}, new Object[]{context});
        }
        LogUtil.log("UmengAgentUtil", "preInit: " +
                "processName = " + DialogUtils.getProcessName() +
                " umengOn = " + umengEnabled);

        if (DialogUtils.isMainProcess()) {
            // This io task reads umengEnabled after the check above has already set it on the
            // calling thread.
            ThreadPoolManager.executeIo(() -> {
                try {
                    int oldCrashCaptureState = BroadcastHelper.getInstance().getCrashCaptureState();
                    // The new state is 0 when the feature is on and 1 otherwise, and the setter is
                    // called only on a change. Example: enabled with an old state of 1 gives 0 and
                    // one write, while an old state of 0 writes nothing.
                    int newCrashCaptureState = umengEnabled ? 0 : 1;
                    boolean crashCaptureChanged = newCrashCaptureState != oldCrashCaptureState;
                    if (crashCaptureChanged) {
                        BroadcastHelper.getInstance().setCrashCaptureState(newCrashCaptureState);
                    }
                    LogUtil.logLazy("UmengAgentUtil", () -> "oldCrashCaptureState = " + oldCrashCaptureState +
                            " newCrashCaptureState = " + BroadcastHelper.getInstance().getCrashCaptureState());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * 进行友盟初始化
     */
    public static void initUmeng(Context context) {
        if (umengEnabled) {
            // The Supplier defers getDebugJsonFromProcess until the loaded class calls get(), and
            // it then runs on that caller's thread.
            invokeUmengMethod(context, "init", new Class[]{Context.class, Supplier.class},
                    new Object[]{context, (Supplier<String>) () -> getDebugJsonFromProcess(context)});
        }
    }

    /**
     * 通知友盟进程即将结束
     */
    public static void notifyKillProcess(Context context) {
        if (umengEnabled) {
            invokeUmengMethod(context, "onKillProcess", new Class[]{Context.class}, new Object[]{context});
        }
    }

    public static Class<?> loadUmengUtilClass(Context context) {
        Class<?> clazz = null;
        try {
            // initialize is false, so loading does not run the class's static initializers. A
            // missing class yields null after the stack trace is printed.
            clazz = Class.forName("com.galtenor.kxqp.umeng.util.UmengUtil", false, context.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clazz;
    }

    public static Method findMethod(Class<?> clazz, String methodName, Class<?>[] parameterTypes) {
        Method method = null;
        try {
            // getDeclaredMethod matches only methods declared on this class with exactly these
            // parameter types, not inherited ones.
            method = clazz.getDeclaredMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return method;
    }

    public static void invokeUmengMethod(Context context, String methodName, Class<?>[] parameterTypes, Object[] args) {
        Class<?> clazz = loadUmengUtilClass(context);
        if (clazz != null) {
            Method method = findMethod(clazz, methodName, parameterTypes);
            if (method != null) {
                try {
                    // The Class object is passed as the receiver, which reflection ignores when
                    // the target method is static.
                    method.invoke(clazz, args);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String getDebugJsonFromProcess(Context context) {
        LogUtil.log("UmengAgentUtil", "getDebugJsonFromProcess: ");
        String json = "";
        try {
            int maxUserId = PlatformSdk.getMaxUserId(context);
            UmengDebugBean bean = new UmengDebugBean();
            bean.pid = Process.myPid();
            outer:
            for (int i = 0; i <= maxUserId; i++) {
                List<ActivityManager.RunningAppProcessInfo> processes = BroadcastHelper.getInstance().getRunningAppProcesses(i);
                if (processes != null) {
                    for (ActivityManager.RunningAppProcessInfo process : processes) {
                        if (process.pid == bean.pid) {
                            bean.processName = process.processName;
                            bean.vUid = i;
                            break outer;
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(bean.processName)) {
                List<AppInfo> appInfoList = InitialData.getInstance(context).getMergedAppList(-1, bean.vUid);
                // Matches by substring, so a process named com.example.game:push matches the
                // package com.example.game.
                AppInfo appInfo = ListUtil.find(appInfoList, new Predicate<AppInfo>() {
                    @Override
                    public boolean test(AppInfo appInfo) {
                        return bean.processName.contains(appInfo.getAppPackageName());
                    }
                });
                if (appInfo != null) {
                    bean.packageName = appInfo.getAppPackageName();
                }
            }
            // Version and flags are filled only when a package name was found and its PackageInfo
            // exists. Flags are written in hex, so 70 becomes 0x46.
            if (!TextUtils.isEmpty(bean.packageName)) {
                PackageInfo packageInfo = BroadcastHelper.getInstance().getPackageInfo(bean.vUid, bean.packageName, PackageManager.GET_META_DATA);
                if (packageInfo != null) {
                    bean.versionName = packageInfo.versionName;
                    bean.versionCode = packageInfo.versionCode;
                    if (packageInfo.applicationInfo != null) {
                        bean.appFlags = "0x" + Integer.toHexString(packageInfo.applicationInfo.flags);
                    }
                }
            }
            LogUtil.log("UmengAgentUtil", "getDebugJsonFromProcess: bean = " + bean);
            json = JsonUtil.toJson(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception leaves json as the empty string, so the Supplier yields an empty string
        // rather than partial data.
        return json;
    }
}
