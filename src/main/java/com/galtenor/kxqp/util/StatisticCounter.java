/*
 * Keeps per-uid, per-package counters in two in-memory maps backed by the statistic preferences,
 * under add_path_ and add_path1_ keys. When a map has no entry, reads fall back to the stored
 * value, while writes go to both the map and the preferences. Class-wide static state, namely a
 * limit that defaults to 3, a pending marker and the current package, is set from outside.
 * resetCount consumes that state: it writes the limit as the main count, clears it, and copies a
 * pending marker of 1 into the secondary count.
 */
package com.galtenor.kxqp.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.prefs.SpManager;

public class StatisticCounter {

    /** 单例实例 */
    private static StatisticCounter instance;

    /** 应用上下文 */
    private final Context appContext;

    /** 内存缓存：key -> count */
    private Map<String, Integer> countCache = new HashMap<>();

    /** 次级缓存：key -> count */
    private Map<String, Integer> secondaryCountCache = new HashMap<>();

    /** 阈值限制（0表示未设置） */
    private static int limit;

    /** 当前阶段标记 */
    private static int pendingState;

    /** 当前包名 */
    private static String currentPackage;

    /**
     * Only the application context is kept, so the singleton does not hold on to an Activity.
     */
    private StatisticCounter(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /** 获取当前包名 */
    public static String getCurrentPackage() {
        return currentPackage;
    }

    /** 获取单例实例 */
    public static synchronized StatisticCounter getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticCounter(context);
        }
        return instance;
    }

    /** 获取阈值，若未设置则默认 3 */
    public static int getLimit() {
        // Zero also means unset, so a limit of 0, including after resetCount or setLimit(0), reads
        // back as 3 and is stored as 3.
        if (limit == 0) {
            limit = 3;
        }
        return limit;
    }

    // ---------- 核心统计方法 ----------

    /**
     * 根据当前计数获取状态等级（1~4）
     */
    public int getLevel(int uid, String pkg) {
        // Only exact counts are mapped: 2 gives 4, 4 gives 3 and 7 gives 2, while anything else,
        // such as 0, 3 or 8, gives 1.
        int count = getCachedCount(uid, pkg);
        if (count == 2) {
            return 4;
        }
        if (count == 4) {
            return 3;
        }
        if (count == 7) {
            return 2;
        }
        return 1;
    }

    /** 设置当前包名 */
    public static void setCurrentPackage(String packageName) {
        currentPackage = packageName;
    }

    /** 获取内存缓存中的计数 */
    public int getCachedCount(int uid, String pkg) {
        String key = buildKey(uid, pkg);
        Integer current = countCache.get(key);
        // When there is no entry, the stored value is returned, which is 0 if nothing was saved.
        if (current == null) {
            int storedCount = readPathCount(key);
            countCache.put(key, current);
            current = storedCount;
        }
        return current.intValue();
    }

    /** 获取次级缓存中的计数 */
    public int getSecondaryCachedCount(int uid, String pkg) {
        String key = buildKey(uid, pkg);
        Integer current = secondaryCountCache.get(key);
        if (current == null) {
            int storedCount = readPath1Count(key);
            secondaryCountCache.put(key, current);
            current = storedCount;
        }
        return current.intValue();
    }

    // ---------- SP 读写封装 ----------

    /**
     * 从 SP 中读取事件计数
     * @param id  事件路径或标识
     * @return 若未记录则返回 0
     *
     */
    public int readPath1Count(String id) {
        return SpManager.getSpInt(appContext, "statistic", "add_path1_" + id, 0);
    }

    /**
     * 读取主路径计数
     */
    public int readPathCount(String id) {
        // Preference keys are a prefix plus buildKey, e.g. uid 5 and package com.a give
        // add_path_5_com.a.
        return SpManager.getSpInt(appContext, "statistic", "add_path_" + id, 0);
    }

    /**
     * 从 SP 中读取指定设备+事件的记录次数
     */
    public int readStoredCount(int uid, String pkg) {
        String key = buildKey(uid, pkg);
        // Unlike readPathCount this defaults to -1, so a missing entry can be told apart from a
        // stored 0.
        return SpManager.getSpInt(appContext, "statistic", "add_path_" + key, -1);
    }

    /** 构造统一的存储 key */
    public String buildKey(int uid, String pkg) {
        return uid + "_" + pkg;
    }

    /** 检查是否已有记录 */
    public boolean hasStoredCount(int uid, String pkg) {
        return readStoredCount(uid, pkg) != -1;
    }

    /**
     * 写入次级路径计数
     */
    public void writePath1Count(String id, int count) {
        SpManager.putSpInt(appContext, "statistic", "add_path1_" + id, count);
    }

    /**
     * 写入主路径计数（避免重复写）
     */
    public void writePathCount(String id, int count) {
        // The compare is against the stored value, not the cache, so an unchanged count causes no
        // write.
        int stored = readPathCount(id);
        if (count != stored) {
            SpManager.putSpInt(appContext, "statistic", "add_path_" + id, count);
        }
    }

    /** 以当前阈值写入计数并清除阈值 */
    public void resetCount(int uid, String pkg) {
        // For example, after setLimit(5) this stores 5, and a later call with no new limit stores
        // 3.
        setCachedCount(uid, pkg, getLimit());

        limit = 0;

        // Only a marker of exactly 1 is copied, as the value 1, and then cleared; any other value
        // stays pending.
        int marker = StatisticCounter.pendingState;
        if (marker == 1) {
            setSecondaryCachedCount(uid, pkg, marker);
            StatisticCounter.pendingState = 0;
        }
    }

    /** 设置阈值 */
    public static void setLimit(int value) {
        limit = value;
    }

    // ---------- 缓存更新 ----------

    /** 设置内存与 SP 共同缓存 */
    public void setCachedCount(int uid, String pkg, int value) {
        String key = buildKey(uid, pkg);
        // The map and the preferences are updated together, and the preference write is skipped
        // when the value is unchanged.
        countCache.put(key, value);
        writePathCount(key, value);
    }

    /** 设置次级缓存 */
    public void setSecondaryCachedCount(int uid, String pkg, int value) {
        String key = buildKey(uid, pkg);
        secondaryCountCache.put(key, value);
        // Unlike the main path, this always writes to the preferences.
        writePath1Count(key, value);
    }
}
