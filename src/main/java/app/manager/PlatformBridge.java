/*
 * Forwards lifecycle callbacks and numbered commands to a proxy Application obtained by
 * reflection. Every command goes through callService, which reflectively invokes the proxy's
 * declared call(int, Object[]) with a command code and an argument array and returns whatever
 * Object comes back. The proxy is fetched through a static getInstance on a class loaded by name
 * and cached in a static field; a service version read with command 0 is cached per instance and
 * chooses between user-scoped command codes for version 2 or 3 and older codes. Typed wrappers
 * check the result's runtime type and fall back to -1111, -1, 0, false, null, an empty collection
 * or a one-user list.
 */
package app.manager;

import android.accounts.Account;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformBridge {

    /**
     * Command codes sent as the first argument of the proxy's call method; other methods pass
     * further codes as bare numbers, so changing any value here or there changes which command the
     * proxy receives.
     */
    private static final int GET_PLATFORM_STATUS = 1;
    private static final int BIND_SERVICE = 2;
    private static final int FORCE_EXIT = 8;
    private static final int START_INSTALL_APK = 9;
    private static final int INSTALL_APK_RESULT = 10;
    private static final int GET_USER_ID = 21;
    private static final int PREPARE = 22;
    private static final int DISPATCH_INTENT = 27;
    private static final int GET_INTENT_RESULT = 28;
    private static final int QUERY_INTENT_ACTIVITIES_SAFE = 31;

    private static final int QUERY_INT_SAFE_VALUE = 103;

    private static final int CHECK_PERMISSION_FOR = 119;

    private static final int HAS_FEATURE = 128;
    private static final int GET_INT_FLAG = 133;

    private static final int CHECK_PACKAGE_PERMISSION = 141;
    private static final int QUERY_STRING_FLAG_C1 = 142;
    private static final int IS_SUPPORTED = 143;
    private static final int IS_FLAG_ENABLED = 145;
    private static final int SET_LONG_FLAG_SAFE = 147;
    private static final int GET_LONG_VALUE = 148;

    private static PlatformBridge instance;
    private static Application application;
    private Context context;
    /**
     * Integer.MAX_VALUE marks the version as not yet read; while it stays there every >= 2 and >=
     * 3 check passes.
     */
    private int serviceVersion = Integer.MAX_VALUE;

    /**
     * 是否已经检测到代理了
     *
     * @return true 代表已经检测到代理  false 代表未代理
     */
    public boolean isProxyClassPresent() {
        Class<?> cls = null;
        try {
            cls = Class.forName("com.galtenor.kxqp.platform.ApplicationProxy");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return cls != null;
    }

    public static PlatformBridge getInstance() {
        if (instance == null) {
            instance = new PlatformBridge();
        }
        return instance;
    }

    /**
     * Uses getDeclaredMethod on the object's runtime class, so it reaches private methods declared
     * there but not inherited ones; a missing method or access failure is printed and gives null,
     * while an exception thrown by the target arrives as InvocationTargetException.
     */
    private static Object invokeReflective(Object object, String methodName, Class[] classes, Object[] params) throws InvocationTargetException {
        if (object == null) {
            return null;
        }
        Class<?> cls = object.getClass();
        try {
            Method declaredMethod = cls.getDeclaredMethod(methodName, classes);
            declaredMethod.setAccessible(true);
            return declaredMethod.invoke(object, params);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the proxy cannot be loaded; any exception from the reflective call,
     * including one thrown inside the proxy, is rethrown as a RuntimeException, so methods calling
     * this directly can throw while those using callServiceSafely get null.
     */
    private Object callService(int cmd, Object[] params) {
        Application app = loadApplication();
        if (app != null) {
            try {
                return invokeReflective(app, "call",
                        new Class[]{int.class, Object[].class},
                        new Object[]{cmd, params});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    private Object callServiceSafely(int cmd, Object[] params) {
        try {
            return callService(cmd, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The proxy is cached only once getInstance returns it; a failed lookup, or a null return,
     * leaves the field null and is retried on every later call.
     */
    private Application loadApplication() {
        if (application == null) {
            try {
                Class<?> clazz = Class.forName("com.galtenor.kxqp.platform.ApplicationProxy");
                Method getInstanceMethod = clazz.getDeclaredMethod("getInstance");
                application = (Application) getInstanceMethod.invoke(null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return application;
    }

    /**
     * Command 0 with no arguments yields the version. A non-Integer result, such as null with no
     * proxy, keeps the sentinel, so the read is retried next time and callers meanwhile take their
     * newer-version branch; e.g. with no proxy getApiLevel sends command 21, gets null and returns
     * -1111.
     */
    private int getServiceVersion() {
        if (serviceVersion == Integer.MAX_VALUE) {
            Object value = callServiceSafely(0, new Object[0]);
            if (value instanceof Integer) {
                this.serviceVersion = (int) value;
            }
        }
        return serviceVersion;
    }

    /**
     * Stores the host application passed in as context, not the proxy; the parameter shadows the
     * static application field, which only loadApplication assigns. The base context goes to the
     * proxy's own declared attachBaseContext, and a failure there is only printed.
     */
    public void attachBaseContext(Application application, Context base) {
        context = application;
        Application app = loadApplication();
        if (app != null) {
            try {
                invokeReflective(app, "attachBaseContext", new Class[]{Context.class}, new Object[]{base});
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void onCreate(Application application) {
        Application app = loadApplication();
        if (app != null) {
            // Runs the proxy's own onCreate when the proxy loads, and does nothing otherwise.
            app.onCreate();
        }
    }

    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        Application app = loadApplication();
        if (app != null) {
            app.onConfigurationChanged(newConfig);
        }
    }

    /**
     * 是否已经打开代理服务
     *
     * @return true-已经打开代理服务
     */
    public boolean isServiceReady() {
        // Goes through callServiceSafely, so a missing proxy, an exception inside it or any
        // non-Boolean result all give false.
        Object value = callServiceSafely(GET_PLATFORM_STATUS, null);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    public int getApiLevel() {
        // -1111 is returned when the version is below 2 or the result is not an Integer; the other
        // int getters here use the same fallback except queryIntValue, which uses -1.
        int version = -1111;
        if (getServiceVersion() >= 2) {
            Object value = callService(GET_USER_ID, null);
            if (value instanceof Integer) {
                version = (int) value;
            }
        }
        return version;
    }

    public void dispatchIntentDefault(Intent intent, List<String> satisfiedUrls) {
        // Targets user 0.
        dispatchIntent(0, intent, satisfiedUrls);
    }

    public void dispatchIntent(int userId, Intent intent, List<String> satisfiedUrls) {
        int serviceVersion = getServiceVersion();
        // Version 2 and above use command 27 with the user id; older services get command 9 with
        // only the intent and URL list, so userId is dropped there.
        if (serviceVersion >= 2) {
            callService(DISPATCH_INTENT, new Object[]{userId, intent, satisfiedUrls});
        } else {
            callService(START_INSTALL_APK, new Object[]{intent, satisfiedUrls});
        }
    }

    public void reportIntentResult(int userId, String packageName, int code, Intent data) {
        int serviceVersion = getServiceVersion();
        // Services below version 3 get no call at all.
        if (serviceVersion < 3) {
            return;
        }
        callService(54, new Object[]{userId, packageName, code, data});
    }

    public int getIntentResult(int userId, Intent intent) {
        int result = -1111;
        Object value;
        // Same split as dispatchIntent: command 28 with the user id, or command 10 with only the
        // intent.
        if (getServiceVersion() >= 2) {
            value = callService(GET_INTENT_RESULT, new Object[]{userId, intent});
        } else {
            value = callService(INSTALL_APK_RESULT, new Object[]{intent});
        }
        if (value instanceof Integer) {
            result = (int) value;
        }
        return result;
    }

    public int getIntValue(int userId, String key, int flag) {
        // Version 2 and above send command 24 with the user id, older services command 5 without
        // it; both fall back to -1111.
        if (getServiceVersion() >= 2) {
            Object value = callService(24, new Object[]{userId, key, flag});
            if (value instanceof Integer) {
                return (int) value;
            }
        } else {
            Object value = callService(5, new Object[]{key, flag});
            if (value instanceof Integer) {
                return (int) value;
            }
        }
        return -1111;
    }

    public void setIntValue(int userId, String key, int value) {
        // Mirror of getIntValue: command 25, or command 6 without the user id below version 2; the
        // result is ignored.
        if (getServiceVersion() >= 2) {
            callService(25, new Object[]{userId, key, value});
        } else {
            callService(6, new Object[]{key, value});
        }
    }

    public List<ResolveInfo> queryIntentActivities(Context context, int userId, Intent intent) {
        // The MIME type is resolved with the context argument, not the stored field. The call goes
        // through callServiceSafely, so any failure gives an empty list; a List result is returned
        // unchecked, so its element type is whatever the proxy put in it.
        String type = intent.resolveType(context);
        Object value;
        value = callServiceSafely(QUERY_INTENT_ACTIVITIES_SAFE, new Object[]{userId, intent,
                type, PackageManager.MATCH_ALL});
        if (value instanceof List) {
            return (List) value;
        }
        return new ArrayList<>(0);
    }

    public void notifyShutdown() {
        callServiceSafely(FORCE_EXIT, null);
    }

    public List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(int objType) {
        // Called only for its caching side effect: the version is not tested and command 40 is
        // sent whatever it is.
        getServiceVersion();
        Object proxy = callService(40, new Object[]{objType});
        if (proxy instanceof List<?>) {
            @SuppressWarnings("unchecked")
            List<ActivityManager.RunningAppProcessInfo> process = (List<ActivityManager.RunningAppProcessInfo>) proxy;
            return process;
        }
        return new ArrayList<>(0);
    }

    public SparseArray<HashMap> getSparseProcessMaps(int userId) {
        // Below version 3, or on a non-SparseArray result, an empty SparseArray is returned
        // instead of null.
        if (getServiceVersion() >= 3) {
            Object map = callService(41, new Object[]{userId});
            if (map instanceof SparseArray<?>) {
                //noinspection unchecked
                return (SparseArray<HashMap>) map;
            }
        }
        return new SparseArray<HashMap>(0);
    }

    public void notifyPackage(int userId, String packageName) {
        if (getServiceVersion() >= 3) {
            callService(44, new Object[]{userId, packageName});
        }
    }

    public void notifyReady(int userId) {
        if (getServiceVersion() >= 2) {
            callService(PREPARE, new Object[]{userId});
        }
    }

    public String[] getStringArray(int userId, String key) {
        String[] strings = null;
        // No version check; null is returned when the result is not a String array.
        Object value = callService(101, new Object[]{userId, key});
        if (value instanceof String[]) {
            strings = (String[]) value;
        }
        return strings;
    }

    /**
     * setLongFlag (command 53) and setLongFlagSafe (command 147) need version 3, while
     * setLongFlagRaw (command 89) is sent at any version; all three treat a non-Boolean result as
     * false and use callService, so an exception inside the proxy surfaces as a RuntimeException.
     */
    public boolean setLongFlag(int userId, String keyword, long longValue, boolean b) {
        if (getServiceVersion() >= 3) {
            Object flag = callService(53,
                    new Object[]{userId, keyword, longValue, b});
            if (flag instanceof Boolean) {
                return (boolean) flag;
            }
        }
        return false;
    }

    public boolean setLongFlagRaw(int userId, String keyword, long longValue, boolean b) {
        Object obj = callService(89,
                new Object[]{userId, keyword, longValue, b});
        return obj instanceof Boolean && (Boolean) obj;
    }

    public boolean isFlagEnabled(int userId) {
        Object obj = callService(IS_FLAG_ENABLED, new Object[]{userId});
        return obj instanceof Boolean && (Boolean) obj;
    }

    public boolean setLongFlagSafe(int userId, String keyword, long longValue, boolean b) {
        boolean result = false;
        if (getServiceVersion() >= 3) {
            Object obj = callService(SET_LONG_FLAG_SAFE, new Object[]{userId, keyword,
                    longValue, b});
            if (obj instanceof Boolean) {
                result = (boolean) obj;
            }
        }
        return result;
    }

    /**
     * Both long getters need version 3 and return 0 otherwise or when the result is not a Long; a
     * boxed Integer result also gives 0 because instanceof Long fails.
     */
    public long getLongValueAlt(int userId, String param) {
        if (getServiceVersion() >= 3) {
            Object obj = callService(112, new Object[]{userId, param});
            if (obj instanceof Long) {
                return (long) obj;
            }
        }
        return 0L;
    }

    public long getLongValue(int userId, String param) {
        if (getServiceVersion() >= 3) {
            Object obj = callService(GET_LONG_VALUE, new Object[]{userId, param});
            if (obj instanceof Long) {
                return (long) obj;
            }
        }
        return 0;
    }

    /**
     * Returns null below version 3 or when the result is not an ApplicationInfo.
     */
    public ApplicationInfo getApplicationInfo(int userId, String packageName, int flags) {
        if (getServiceVersion() >= 3) {
            Object info = callService(45,
                    new Object[]{userId, packageName, flags});
            if (info instanceof ApplicationInfo) {
                return (ApplicationInfo) info;
            }
        }
        return null;
    }

    /**
     * 返回用户id列表
     *
     * @return 获取失败默认0
     */
    public List<Integer> getUserIds() {
        List<Integer> ids;
        // Falls back to a new list holding only user 0 when the version is below 2 or the result
        // is not a List; a List from the proxy is returned as it is, even if empty.
        if (getServiceVersion() >= 2) {
            Object userIds = callService(20, null);
            if (userIds instanceof List) {
                //noinspection unchecked
                ids = (List<Integer>) userIds;
                return ids;
            }
        }
        ids = new ArrayList<>();
        ids.add(0);
        return ids;
    }

    public final HashMap<String, ArrayList<Account>> getAccountsMap(int userId, String packageName, String accountType) {
        Object accountMap = callService(84,
                new Object[]{userId, packageName, accountType});
        // The cast is unchecked, so the map's key and value types are not verified; a non-HashMap
        // result gives null.
        return accountMap instanceof HashMap ? (HashMap<String, ArrayList<Account>>) accountMap : null;
    }

    public void bindService(ServiceConnection conn) {
        // Failures are printed and ignored through callServiceSafely.
        callServiceSafely(BIND_SERVICE, new Object[]{conn});
    }

    public void onTerminate() {
        Application app = loadApplication();
        if (app != null) {
            app.onTerminate();
        }
    }

    public Bundle getBundle(int userId) {
        Object bundle = callService(97, new Object[]{userId});
        if (bundle instanceof Bundle) {
            return (Bundle) bundle;
        }
        return null;
    }

    /**
     * queryStringA (120), queryStringB (140) and queryStringC (142) share one shape at any
     * version: null unless the result is a String.
     */
    public String queryStringA(int userId, String key) {
        Object obj = callService(120,
                new Object[]{userId, key});
        return obj instanceof String ? (String) obj : null;
    }

    public String queryStringB(int userId, String key) {
        Object obj = callService(140,
                new Object[]{userId, key});
        return obj instanceof String ? (String) obj : null;
    }

    /**
     * checkAppPermission (139), checkPermissionFor (119) and checkPackagePermission (141) take the
     * same user, permission and package arguments and differ only in command code; a non-Boolean
     * result gives false.
     */
    public boolean checkAppPermission(int userId, String permission, String pkg) {
        Object permissionArg = callService(139,
                new Object[]{userId, permission, pkg});
        return permissionArg instanceof Boolean && (boolean) permissionArg;
    }

    public boolean checkPermissionFor(int userId, String permission, String pkg) {
        Object permissionArg = callService(CHECK_PERMISSION_FOR,
                new Object[]{userId, permission, pkg});
        return permissionArg instanceof Boolean ? (boolean) permissionArg : false;
    }

    public int queryIntValue(int userId, String key) {
        // Unlike the other int getters here, the fallback is -1, not -1111.
        Object value = callService(GET_INT_FLAG, new Object[]{userId, key});
        if (value instanceof Integer) {
            return (int) value;
        }
        return -1;
    }

    public int getProxyResult() {
        // The only int getter using callServiceSafely, so an exception inside the proxy also gives
        // -1111 instead of propagating.
        Object value = callServiceSafely(154, new Object[]{});
        if (value instanceof Integer) {
            return (int) value;
        }
        return -1111;
    }

    public int getStatusCode() {
        Object value = callService(146, new Object[]{});
        if (value instanceof Integer) {
            return (int) value;
        }
        return -1111;
    }

    public int getIntResult(int userId, int flag) {
        if (getServiceVersion() >= 2) {
            Object value = callService(30, new Object[]{userId, flag});
            if (value instanceof Integer) {
                return (int) value;
            }
        }
        return -1111;
    }

    public String queryStringC(int userId, String key) {
        Object obj = callService(QUERY_STRING_FLAG_C1,
                new Object[]{userId, key});
        return obj instanceof String ? (String) obj : null;
    }

    public boolean isEnabledState(int userId) {
        Object obj = callService(78, new Object[]{userId});
        return obj instanceof Boolean && (Boolean) obj;
    }

    public int getPolicyMap(int userId, Map<String, String> infoMap) {
        // The map is handed to the proxy as it is; -1111 if the result is not an Integer.
        Object value = callService(QUERY_INT_SAFE_VALUE, new Object[]{userId, infoMap});
        if (value instanceof Integer) {
            return (int) value;
        }
        return -1111;
    }

    /**
     * The three Integer getters box -1111 as their fallback, so they never return null.
     */
    public Integer getIntegerValue() {
        Object value = callService(79, new Object[]{});
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return -1111;
    }

    public boolean isSupported(int userId) {
        Object obj = callService(IS_SUPPORTED, new Object[]{userId});
        return obj instanceof Boolean && (Boolean) obj;
    }

    public Integer getIntegerValueAlt() {
        Object value = callService(129, new Object[]{});
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return -1111;
    }

    public Integer getIntegerStatus() {
        Object value = callService(144, new Object[]{});
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return -1111;
    }

    public boolean checkPackagePermission(int userId, String permission, String pkg) {
        Object flag = callService(CHECK_PACKAGE_PERMISSION,
                new Object[]{userId, permission, pkg});
        return flag instanceof Boolean ? (boolean) flag : false;
    }

    public boolean isEnabledForUser(int userId, String key, int flag) {
        Object obj = callService(132, new Object[]{userId, key, flag});
        return obj instanceof Boolean && (Boolean) obj;
    }

    public PackageInfo getPackageInfoByName(String packageName, int flag) {
        // Looks up user 0.
        return getPackageInfoSafe(0, packageName, flag);
    }

    @Nullable
    public PackageInfo getPackageInfoSafe(int userId, String pkgName, int flag) {
        // On version 2 and above an exception from command 23 is caught here and gives null, but
        // the older command 4 path has no catch, so an exception there propagates as a
        // RuntimeException.
        int serviceVersion = getServiceVersion();
        Object sysServiceProxy = null;
        if (serviceVersion >= 2) {
            Object proxy = null;
            try {
                proxy = callService(23,
                        new Object[]{userId, pkgName, flag});
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (proxy instanceof PackageInfo) {
                sysServiceProxy = proxy;
            }
        } else {
            Object proxy = callService(4,
                    new Object[]{pkgName, flag});
            if (proxy instanceof PackageInfo) {
                sysServiceProxy = proxy;
            }
        }
        return (PackageInfo) sysServiceProxy;
    }

    public List<PackageInfo> getPackageInfos(int userId, int size) {
        // Version 2 and above send command 26 with user id and size, older services command 7 with
        // size only; a non-List result gives null rather than an empty list.
        if (getServiceVersion() >= 2) {
            Object value = callService(26,
                    new Object[]{userId, size});
            if (value instanceof List) {
                return (List) value;
            }
        } else {
            Object value = callService(7, new Object[]{size});
            if (value instanceof List) {
                return (List) value;
            }
        }
        return null;
    }

    public boolean hasFeature(int userId) {
        // hasFeature and checkPermissions are sent at any version and give true only for a Boolean
        // true result.
        Object value = callService(HAS_FEATURE, new Object[]{userId});
        return value instanceof Boolean && (boolean) value;
    }

    public boolean checkPermissions(int userId, String className, String[] permissions) {
        Object value = callService(100,
                new Object[]{userId, className, permissions});
        return value instanceof Boolean && (Boolean) value;
    }
}
