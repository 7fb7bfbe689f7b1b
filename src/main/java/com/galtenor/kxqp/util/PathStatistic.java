/*
 * Records, for each uid and package pair, a path value and a separate path1 value. Each is held in
 * an in-memory map and in the SharedPrefs file statistic under an add_path_ or add_path1_ key.
 * recordPathCount stores the current static path mode and resets the mode to 0; when pendingState
 * is 1 it also records path1 as 1 and clears the flag. getPathMode turns an unset mode of 0 into 3
 * before returning it.
 */
package com.galtenor.kxqp.util;

import android.content.Context;

import com.app.main.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

public class PathStatistic {
    // path:3 默认情况
    private static int pathMode = 0;
    private static String currentPathKey;
    /**
     * Checked by recordPathCount; only the value 1 triggers a path1 record.
     */
    private static int pendingState = 0;

    private static PathStatistic instance;
    private final Context context;
    private Map<String, Integer> pathCounts = new HashMap<>();
    private Map<String, Integer> path1Counts = new HashMap<>();

    /**
     * The first context wins, and only its application context is kept.
     */
    public static synchronized PathStatistic getInstance(Context context) {
        if (instance == null) {
            instance = new PathStatistic(context);
        }
        return instance;
    }

    private PathStatistic(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 记录有path状态的数据统计
     */
    public void recordPathCount(int uid, String pkg) {
        savePathCount(uid, pkg, getPathMode());
        // The mode is reset to 0 after each record, so the next getPathMode call yields 3 unless
        // setPathMode runs first.
        setPathMode(0);
        if(pendingState == 1) {
            recordPath1Count(uid, pkg, pendingState);
            pendingState = 0;
        }
    }

    /**
     * 保存打点的path
     */
    public void savePathCount(int uid, String pkg, int pathCount) {
        String key = buildKey(uid, pkg);
        pathCounts.put(key, pathCount);
        // The value goes to the map and is also written through to SharedPrefs.
        saveStoredPathCount(key, pathCount);
    }

    /**
     * 获取path 如果找不到，返回0
     */
    public int getPathCount(int uid, String pkg) {
        String key = buildKey(uid, pkg);
        Integer pathCount = pathCounts.get(key);
        // On a map miss, the stored value is returned, which is 0 when the key was never saved.
        if(pathCount == null) {
            int storedCount = loadStoredPathCount(key);
            pathCounts.put(key, pathCount);
            return storedCount;
        }
        return pathCount;
    }

    /**
     * 读取存储的path，没有则返回-1
     */
    public int getStoredPathCount(int uid, String pkg) {
        String key = buildKey(uid, pkg);
        // The default here is -1, unlike the 0 in loadStoredPathCount, so hasStoredPath can tell a
        // missing key from a stored 0.
        return SharedPrefs.getInt(context, "statistic", "add_path_" + key, -1);
    }

    /**
     * 是否存有此path
     */
    public boolean hasStoredPath(int uid, String pkg) {
        int path = getStoredPathCount(uid, pkg);
        return path != -1;
    }

    /**
     * 保存path
     */
    public void saveStoredPathCount(String key, int pathCount) {
        int storedCount = loadStoredPathCount(key);
        // The write is skipped when the value equals the stored one; because a missing key reads
        // as 0, saving 0 for a new key writes nothing.
        if(pathCount != storedCount) {
            SharedPrefs.putInt2(context, "statistic", "add_path_" + key, pathCount);
        }
    }

    public int loadStoredPathCount(String key) {
        return SharedPrefs.getInt(context, "statistic", "add_path_" + key, 0);
    }

    /**
     * 记录有path1状态的数据统计
     */
    public void recordPath1Count(int uid, String pkg, int pathCount) {
        String key = buildKey(uid, pkg);
        path1Counts.put(key, pathCount);
        savePath1Count(key, pathCount);
    }

    /**
     * 获取path1 如果找不到返回0
     */
    public int getPath1Count(int uid, String pkg) {
        String key = buildKey(uid, pkg);
        Integer pathCount = path1Counts.get(key);
        if(pathCount == null) {
            int storedCount = loadPath1Count(key);
            path1Counts.put(key, pathCount);
            return storedCount;
        }
        return pathCount;
    }

    public void savePath1Count(String key, int pathCount) {
        // Unlike saveStoredPathCount, this always writes, even when the value is unchanged.
        SharedPrefs.putInt2(context, "statistic", "add_path1_" + key, pathCount);
    }

    public int loadPath1Count(String key) {
        return SharedPrefs.getInt(context, "statistic", "add_path1_" + key, 0);
    }

    /**
     * Example: uid 2 and pkg "com.a" give "2_com.a", stored as "add_path_2_com.a" or
     * "add_path1_2_com.a".
     */
    public String buildKey(int uid, String pkg) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(uid).append("_").append(pkg);
        return stringBuilder.toString();
    }

    public static String getCurrentPathKey() {
        return currentPathKey;
    }

    public static void setCurrentPathKey(String currentPathKey) {
        PathStatistic.currentPathKey = currentPathKey;
    }

    public static int getPathMode() {
        // Example: after setPathMode(0) the next call sets and returns 3, while any non-zero value
        // set earlier is returned unchanged.
        if(pathMode == 0) {
            pathMode = 3;
        }
        return pathMode;
    }

    public static void setPathMode(int pathMode) {
        PathStatistic.pathMode = pathMode;
    }
}
