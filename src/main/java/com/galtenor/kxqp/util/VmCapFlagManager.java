/*
 * Keeps per-package flag values fetched from a server in step with a platform flag service.
 * pullFlagConfig posts the launchable installed packages at most once an hour. parseConfig then
 * replaces the in-memory map on an IO thread, mirrors it into SharedPreferences, and runs every
 * app of every user space through checkFlagAndEffective. checkFlag turns a package's value into
 * bits to set and bits to clear via PlatformBridge, and its two-bit result decides whether
 * makeFlagEffective restarts the app or only notifies the service. These steps share flagCache,
 * guarded by its own monitor, one SharedPreferences editor and the persisted first-success flag,
 * without which checkFlag returns 0.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.applist.AppLauncher;
import app.downloaded.AppListManager;
import app.manager.AppInfo;
import app.manager.PlatformBridge;
import app.net.api.ApiClient;
import app.prefs.SpManager;
import app.rx.DefaultErrorConsumer;
import app.util.text.ObservableKtKt;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.model.VMFlagBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 虚拟能力标记帮助类：从服务端拉取各应用的标记配置，缓存到sp，并对已安装的应用设置或清除标记
 */

public class VmCapFlagManager {
    private static VmCapFlagManager instance;

    private static final String SP_NAME = "vm_flag_config";

    private static final String KEY_NEED_PULL_SUCCESS = "vm_cap_flag_pull_success";
    private static final String KEY_LAST_PULL_TIME = "vm_cap_flag_last_pull_time";
    /**
     * Package flags are stored as longs under this prefix plus the package name; the cleanup
     * methods recognise their entries only by this prefix.
     */
    private static final String KEY_FLAG_PKG_PREFIX = "vm_cap_flag_pkg_";
    /**
     * Followed by the makeFlagKey value, this marks an app restart that makeFlagEffective began
     * but did not finish; a leftover marker forces the restart path next time.
     */
    private static final String KEY_REMOVE_64BIT_PKG_FLAG = "vm_cap_flag_remove_64bit_pkg_";

    private final Context appContext;
    /**
     * Package name to server flag, touched only while holding its own monitor; packages absent
     * from the last response are filled lazily by getPkgFlag.
     */
    private final HashMap<String, Long> flagCache = new HashMap<>();
    private final PlatformBridge flagService;
    /**
     * Masks for checkFlag's result: bit 0 means the set call succeeded, bit 1 the clear call, 3
     * either of them.
     */
    private final long flagNone = 0;
    private final long flagOne = 1;
    private final long flagTwo = 2;
    private final long flagThree = 3;
    private SharedPreferences prefs;
    /**
     * Created once and reused by every cache write; each write path commits at its end.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Once true it is never reset, so later failed or empty pulls do not disable checkFlag again.
     */
    private boolean flagPullSuccess;

    private VmCapFlagManager(Context context) {
        flagService = PlatformBridge.getInstance();

        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        flagPullSuccess = SpManager.getSpBoolean(appContext, SP_NAME, KEY_NEED_PULL_SUCCESS, false);
    }

    public static synchronized VmCapFlagManager getInstance(Context context) {
        if (instance == null) {
            instance = new VmCapFlagManager(context);
        }
        return instance;
    }

    /**
     * A JSONException is only printed; the body is still returned with the fields added before it.
     */
    private static String buildRequestBody(Context context) {
        JSONObject json = CommonParamsUtil.INSTANCE.buildJsonParams(context);
        try {
            json.put("key", "blacklist");
            json.put("apiver", 5);// 本地代码api为5
            json.put("imported", true);
            json.put("", buildPackageList(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SafeLogger.INSTANCE.logLazy("VMCapFlagUtil", () -> describeRequest(json));
        return json.toString();
    }

    private static String describeRequest(JSONObject json) {
        return "getRequestContent: " + json;
    }

    /**
     * Only packages with a launch intent are listed, each with its versionCode when PackageManager
     * still knows it. The array is returned as text, so the body carries it as a string value; an
     * exception mid-loop ends the list early.
     */
    private static String buildPackageList(Context context) {
        JSONArray array = new JSONArray();
        try {
            PackageManager packageManager = context.getPackageManager();
            List<ApplicationInfo> appInfoList = AppUtil.getRunTimeLocalApplicationInfoList(context);
            for (ApplicationInfo appInfo : appInfoList) {
                if (!AppUtil.hasLaunchIntent(context, appInfo.packageName)) {
                    continue;
                }
                JSONObject object = new JSONObject();
                object.put("pkg", appInfo.packageName);
                PackageInfo packageInfo = null;
                try {
                    packageInfo = packageManager.getPackageInfo(appInfo.packageName, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (packageInfo != null) {
                    object.put("", packageInfo.versionCode);
                }
                array.put(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * 拉取虚拟能力限制配置
     * -> 每次拉取都可更新缓存数据
     */
    public void pullFlagConfig() {
        SafeLogger.log("VMCapFlagUtil", "pullFlagConfig: arm64 = " + false);
        long lastPullTime = SpManager.getSpLong(appContext, SP_NAME, KEY_LAST_PULL_TIME, 0L);
        // The absolute difference also blocks a pull after the clock moves back. Example: a last
        // pull 30 minutes ago gives 1,800,000 ms, not above 3,600,000, so the method returns. The
        // time is stored only on success, so a failed request can be retried at once.
        long timeSpan = Math.abs(System.currentTimeMillis() - lastPullTime);
        long oneHour = TimeUnit.HOURS.toMillis(1L);
        if (timeSpan <= oneHour) {
            return;// 限制每1小时拉取一次
        }
        AsyncExecutor.executeIo(this::requestFlagConfig);
    }

    /**
     * Success stores the pull time and passes the response on; an error is only logged and leaves
     * the hour limit unset.
     */
    private void requestFlagConfig() {
        String content = getRequestContent();
        // The client's converter encodes the body on its way out.
        ObservableKtKt.subscribeSafely(ApiClient.getDefaultService().getVirtualAttributes(content), response -> {
            SafeLogger.log("VMCapFlagUtil", "onSuccess: response = " + response);
            SpManager.putSpLong(appContext, SP_NAME, KEY_LAST_PULL_TIME, System.currentTimeMillis());
            handleResponse(response);
        }, throwable -> SafeLogger.log("VMCapFlagUtil", "onFailed: "));
    }

    private String getRequestContent() {
        return buildRequestBody(appContext);
    }

    private void handleResponse(ResponseData<ArrayList<VMFlagBean>> response) {
        AsyncExecutor.executeIo(() -> parseConfig(response));
    }

    /**
     * Responses without code 1 change nothing. A non-empty list replaces the map and its stored
     * copy; a null or empty list wipes both, so every package falls back to 0. Either way all apps
     * are re-checked afterwards, outside the lock.
     */
    private void parseConfig(ResponseData<ArrayList<VMFlagBean>> responseData) {
        SafeLogger.log("VMCapFlagUtil", "parseConfig: response = " + responseData);
        if (responseData != null && responseData.code == 1) {
            if (!flagPullSuccess) {
                flagPullSuccess = true;
                SpManager.putSpBoolean(appContext, SP_NAME, KEY_NEED_PULL_SUCCESS, true);
            }
            synchronized (flagCache) {
                if (responseData.data != null && responseData.data.size() > 0) {
                    flagCache.clear();
                    ArrayList<VMFlagBean> flagList = responseData.data;
                    for (VMFlagBean bean : flagList) {
                        flagCache.put(bean.getPackageName(), bean.getFlag());
                        SafeLogger.INSTANCE.logLazy("VMCapFlagUtil", () -> describeBean(bean));
                    }
                    cacheDataToSp();
                } else {
                    flagCache.clear();
                    clearCachedFlags();
                }
            }
            checkFlagsAfterUpdate();
        }
    }

    private static String describeBean(VMFlagBean bean) {
        return "parseConfig: bean = " + bean;
    }

    /**
     * Runs with flagCache locked. Stored keys are matched by suffix against the new package names:
     * a key matching none is removed, and a matching one only if its value is 0. Every new entry
     * is then written and all edits are committed together.
     */
    private void cacheDataToSp() {
        SafeLogger.log("VMCapFlagUtil", "cacheDataToSp: ");
        Map<String, ?> keyValues = prefs.getAll();
        Set<String> cachedKeys = keyValues.keySet();
        Set<String> requestKeys = flagCache.keySet();
        for (String key : cachedKeys) {// 清理已经缓存但不再需要的数据
            if (!key.startsWith(KEY_FLAG_PKG_PREFIX)) {
                continue;
            }
            boolean needRemove = true;
            for (String reqKey : requestKeys) {
                if (key.endsWith(reqKey)) {
                    // 接下来检查值
                    Object value = keyValues.get(key);
                    if (value instanceof Long) {
                        long longValue = unboxFlag((Long) value);
                        if (longValue == 0) {
                            prefsEditor.remove(key);
                        }
                    }
                    needRemove = false;
                    break;
                }
            }
            if (needRemove) {
                prefsEditor.remove(key);
            }
        }
        for (String key : requestKeys) {// 将总控给的数据存入缓存
            long flag = unboxFlag(flagCache.get(key));
            prefsEditor.putLong(KEY_FLAG_PKG_PREFIX + key, flag);
        }
        prefsEditor.commit();
        SafeLogger.log("VMCapFlagUtil", "cacheDataToSp: end");
    }

    /**
     * Only prefixed package flags go; the pull time, success flag and restart markers stay.
     */
    private void clearCachedFlags() {
        Map<String, ?> keyValues = prefs.getAll();
        Set<String> cachedKeys = keyValues.keySet();
        for (String key : cachedKeys) {// 清理所有已缓存的应用标记
            if (!key.startsWith(KEY_FLAG_PKG_PREFIX)) {
                continue;
            }
            prefsEditor.remove(key);
        }
        prefsEditor.commit();
    }

    /**
     * 获取对应应用的虚拟能力限制
     * 如果缓存为空，则尝试从sp中获取，如果sp也不存在，则返回flagNone
     */
    private long getPkgFlag(String pkg) {
        synchronized (flagCache) {
            long flag;
            // A miss is loaded from storage and cached, including the default 0, so an unknown
            // package is read from storage only once until parseConfig clears the map.
            Long cached = flagCache.get(pkg);
            if (cached == null) {
                flag = loadPkgFlagFromSp(pkg);
                flagCache.put(pkg, flag);
            } else {
                flag = cached;
            }
            return flag;
        }
    }

    private long loadPkgFlagFromSp(String pkg) {
        String loadKey = KEY_FLAG_PKG_PREFIX + pkg;
        return SpManager.getSpLong(appContext, SP_NAME, loadKey, 0L);
    }

    /**
     * 在总控配置更新后，对所有用户空间中的应用重新检查标记并使其生效
     */
    private void checkFlagsAfterUpdate() {
        // Spaces 0 through getUserMax inclusive are scanned, and all apps are collected before any
        // is checked.
        if (!flagService.isServiceReady()) return;
        SafeLogger.log("VMCapFlagUtil", "checkFlagAfterConfigUpdate: ");
        int max = AppLauncher.getUserMax(appContext);
        ArrayList<AppInfo> allInfoList = new ArrayList<>();
        for (int i = 0; i <= max; i++) {
            List<AppInfo> infoList = AppListManager.getInstance(appContext).loadAppList(-1, i);
            allInfoList.addAll(infoList);
        }
        for (AppInfo info : allInfoList) {
            checkFlagAndEffective(
                    info.getUid(),
                    info.getAppPackageName());// 通过getPkgFlag()确保更新
        }
    }

    /**
     * Bit 33 is chosen for one fixed package name and bit 31 for packages FakePkgRegistry reports;
     * every other package gets 0.
     */
    private long resolveFakeFlag(Context context, int uid, String pkg) {
        long fakeFlag = 0;
        if ("in.mohalla.sharechat".equals(pkg)) {
            fakeFlag = 0x2_0000_0000L;
        } else {
            boolean fake = FakePkgRegistry.isFakePkg(context, pkg);
            if (fake) {
                fakeFlag = 0x8000_0000L;
            }
        }
        return fakeFlag;
    }

    /**
     * 使标记的变化生效：需要时重启对应应用，否则强制停止该应用
     */
    private void makeFlagEffective(int uid, String pkg, long flag) {
        SafeLogger.log("VMCapFlagUtil", "makeFlagEffective: ");
        if (!flagService.isServiceReady()) return;
        try {
            // The restart path runs when needsEffect sees a bit 37 change or a restart marker
            // remains. The marker is written before startApp and removed after it, so if startApp
            // throws the marker stays. A package missing from that space's list is neither started
            // nor notified.
            long servFlag = getPkgFlag(pkg);
            boolean effective = needsEffect(servFlag, flag);
            boolean isRemove64BitCapPkg = SpManager.getSpBoolean(appContext, SP_NAME, KEY_REMOVE_64BIT_PKG_FLAG + makeFlagKey(uid, pkg), false);
            if (effective || isRemove64BitCapPkg) {
                List<AppInfo> infoList = AppListManager.getInstance(appContext).loadAppList(-1, uid);
                for (AppInfo info : infoList) {
                    if (!pkg.equals(info.getAppPackageName())) {
                        continue;
                    }
                    // 处理期间记录状态，完成后移除
                    SpManager.putSpBoolean(appContext, SP_NAME, KEY_REMOVE_64BIT_PKG_FLAG + makeFlagKey(uid, pkg), true);
                    AppLauncher.getInstance().startApp(appContext, new AppLauncher.StartParams()
                            .setSpace(uid).setPkgName(pkg).setApkPath(info.getPath()).setDummy(false));
                    SpManager.removeSpValue(appContext, SP_NAME, KEY_REMOVE_64BIT_PKG_FLAG + makeFlagKey(uid, pkg));
                    return;
                }
            } else {
                // 否则直接强制停止，使新状态生效
                flagService.notifyPackage(uid, pkg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The service is touched again only when checkFlag reports a successful set or clear, that is
     * a result of 1, 2 or 3.
     */
    public void checkFlagAndEffective(int uid, String pkg) {
        SafeLogger.log("VMCapFlagUtil", "checkFlagAndEffective:");
        long flag = checkFlag(uid, pkg);
        if (hasLowBitsSet(flag)) {
            makeFlagEffective(uid, pkg, flag);
        }
    }

    /**
     * 检查虚拟能力限制，如果不满足则设置
     *
     * @return 第0位表示设置标记成功，第1位表示清除标记成功
     */
    public long checkFlag(int uid, String pkg) {
        SafeLogger.log("VMCapFlagUtil", "checkFlag:");
        if (!flagPullSuccess) return 0;
        if (!flagService.isServiceReady()) return 0;
        long servFlag = getPkgFlag(pkg);
        // The fake-package bit may be added only when bit 0 of the stored value is clear, as for
        // the default 0.
        boolean needAdd32 = isNotFlagged(servFlag);

        // 清除低20位以及0x82000000中的位
        long filter32Flag = servFlag & ~0x820fffffL;
        // Bit 31 is masked out of the server value above, so here it can only come from
        // resolveFakeFlag.
        if (needAdd32) {
            long fakeFlag = resolveFakeFlag(appContext, uid, pkg);
            filter32Flag |= fakeFlag;
        }
        // Example: a stored 0x20_0000_0001 has bit 0 set, so no fake bit is added and filter32Flag
        // is 0x20_0000_0000. updateFlag sets bit 37, clearFlag clears every other bit from 20
        // upward, and if both succeed the result is 3.
        boolean setSuccess = updateFlag(uid, pkg, filter32Flag);
        boolean clearSuccess = clearFlag(uid, pkg, ~filter32Flag);
        long result = 0;
        if (setSuccess) {
            result |= 1;
        }
        if (clearSuccess) {
            result |= 2;
        }
        return result;
    }

    /**
     * Bit 31 is looked up in the live service value, not the stored one; one package failing is
     * printed and the loop goes on, and no restart follows here.
     */
    public void checkFakePkgFlags(int uid) {
        SafeLogger.log("VMCapFlagUtil", "checkFakePkgFlag: ");
        for (String pkg : FakePkgRegistry.fakePkgs) {
            try {
                long flag = flagService.getLongValue(uid, pkg);
                SafeLogger.INSTANCE.logLazy("VMCapFlagUtil", () -> describeFakePkgFlag(pkg, flag));
                if ((flag & 0x8000_0000L) != 0x8000_0000L) {
                    checkFlag(uid, pkg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static String describeFakePkgFlag(String pkg, long flag) {
        return "checkFakePkgFlag: pkg = " + pkg + " flag = " + flagToBitString(flag);
    }

    /**
     * 设置标记
     */
    private boolean updateFlag(int uid, String pkg, long filterFlag) {
        // The low 20 bits never reach the service; if nothing is left above them the call is
        // skipped and false keeps bit 0 of checkFlag's result clear.
        long flag = filterFlag & ~0xfffffL;
        SafeLogger.INSTANCE.logLazy("VMCapFlagUtil", () -> describeUpdateFlag(uid, pkg, flag));
        boolean result = false;
        if (flag != 0) {
            try {
                result = flagService.setLongFlag(uid, pkg, flag, false);
                SafeLogger.log("VMCapFlagUtil", "updateFlag: result = " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static String describeUpdateFlag(int uid, String pkg, long filterFlag) {
        return "updateFlag: uid = " + uid + " pkg = " + pkg + " flag = " + filterFlag + ":" + Long.toBinaryString(filterFlag)
                + ":" + flagToBitString(filterFlag);
    }

    /**
     * 清除标记
     */
    private boolean clearFlag(int uid, String pkg, long filterFlag) {
        // Same masking and skip as updateFlag; the service call differs only in passing true as
        // its last argument.
        long flag = filterFlag & ~0xfffffL;
        SafeLogger.INSTANCE.logLazy("VMCapFlagUtil", () -> describeClearFlag(uid, pkg, flag));
        boolean result = false;
        if (flag != 0) {
            try {
                result = flagService.setLongFlag(uid, pkg, flag, true);
                SafeLogger.log("VMCapFlagUtil", "clearFlag: result = " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static String describeClearFlag(int uid, String pkg, long filterFlag) {
        return "clearFlag: uid = " + uid + " pkg = " + pkg + " flag = " + filterFlag + ":" + Long.toBinaryString(filterFlag)
                + ":" + flagToBitString(filterFlag);
    }

    /**
     * 将long类型的标记整数转为已置位的位序号列表
     */
    public static String flagToBitString(long flag) {
        // Example: 10 is "1010"; reading from the rightmost character finds positions 1 and 3,
        // giving "[1,3]". The leading character is '1' for every non-zero value, so no trailing
        // comma appears; 0 gives "[]".
        String binaryString = Long.toBinaryString(flag);
        char[] charArray = binaryString.toCharArray();
        int length = charArray.length;
        StringBuilder result = new StringBuilder("[");
        for (int i = 0; i < length; i++) {
            char bit = charArray[length - i - 1];
            if (bit == '1') {
                if (i != length - 1) {
                    result.append(i).append(",");
                } else {
                    result.append(i);
                }
            }
        }
        result.append("]");
        return result.toString();
    }

    private long unboxFlag(Long boxLong) {
        if (boxLong == null) {
            return 0L;
        }
        return boxLong;
    }

    /**
     * 查看服务端存储的标记与本地检查结果是否需要使其生效
     */
    private boolean needsEffect(long server, long local) {
        // Bit 37 is compared. A successful set (local bit 0) needs effect when the server value
        // has it, and a successful clear (local bit 1) when it lacks it. Example: local 2 and
        // server 0 give true, local 1 and server 0 give false.
        boolean needAdd64 = isBitOneSet(local);
        boolean addNeedsEffect = false;
        if (needAdd64) {
            addNeedsEffect = ((server & ~0xfffffL & 0x20_0000_0000L) == 0x20_0000_0000L);
        }

        boolean needRemove64 = isBitTwoSet(local);
        boolean removeNeedsEffect = false;
        if (needRemove64) {
            removeNeedsEffect = ((~server & ~0xfffffL & 0x20_0000_0000L) == 0x20_0000_0000L);
        }

        return addNeedsEffect | removeNeedsEffect;
    }

    /**
     * Example: uid 10 and package a.b give "10_a.b".
     */
    private String makeFlagKey(int uid, String pkg) {
        return uid + "_" + pkg;
    }

    private boolean isNotFlagged(long flag) {
        return (flag & flagOne) != flagOne;
    }

    private boolean hasLowBitsSet(long flag) {
        return (flag & flagThree) != flagNone;
    }

    private boolean isBitOneSet(long flag) {
        return (flag & flagOne) == flagOne;
    }

    private boolean isBitTwoSet(long flag) {
        return (flag & flagTwo) == flagTwo;
    }
}
