/*
 * Gathers memory figures and reports them as one JSON statistic. It reads total memory from
 * /proc/meminfo, available memory from ActivityManager, this process's dalvik private dirty
 * memory, and the summed pss of every multi-app user's processes. buildRamJson divides each figure
 * by 1024, rounds it to one decimal and derives the remainder as otherAppRam. The delayed and
 * immediate entry points tag reports with positions 1 to 4, and the shared lastPostTime drops any
 * report within 5 s of the last accepted one.
 */
package com.galtenor.kxqp.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.SparseArray;

import com.galtenor.kxqp.core.PlatformSdk;
import com.app.main.BroadcastHelper;
import com.app.main.StatisticsBuilder;
import com.galtenor.kxqp.model.RamBean;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class MemoryUtil {

    /**
     * Written only by postRamJson and read there for the 5 s throttle.
     */
    public static long lastPostTime = 0;

    /**
     * 获取本进程的 dalvik 私有脏内存，单位kb
     */
    public static float getAppMemoryMb(Context context) {
        float memory = 0;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            android.os.Debug.MemoryInfo memoryInfo = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()})[0];
            // The value is in kB, and buildRamJson divides it by 1024 to get MB.
            memory = memoryInfo.dalvikPrivateDirty;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memory;
    }

    /**
     * 获取手机的整体内存大小
     */
    public static float getTotalMemory() {
        long totalMemory = 0;
        String filePath = "proc/meminfo";
        try (FileReader fr = new FileReader(filePath);
             BufferedReader br = new BufferedReader(fr, 2048)) {
            String memoryLine = br.readLine();
            // Uses the first line only. For example, "MemTotal:  3809012 kB" has its non-digits
            // stripped to give 3809012 kB. A line without "MemTotal:" makes substring throw, and
            // the method returns 0.
            memoryLine = memoryLine.substring(memoryLine.indexOf("MemTotal:"));
            totalMemory = Long.parseLong(memoryLine.replaceAll("\\D+", ""));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return totalMemory;
    }

    /**
     * 获取手机的空闲内存
     */
    public static float getAvailableMemory(Context context) {
        float availableMemory = 0;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            if (am != null) {
                am.getMemoryInfo(memoryInfo);
            }
            // availMem is in bytes and stays 0 when there is no ActivityManager. Dividing by 1024
            // returns kB.
            availableMemory = memoryInfo.availMem;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return availableMemory / 1024f;
    }

    /**
     * 获取多开应用的内存，单位kb
     */
    public static float getMultiAppMemory(Context context) {
        float memory = 0;
        try {
            int maxUserId = PlatformSdk.getMaxUserId(context);
            BroadcastHelper instance = BroadcastHelper.getInstance();
            // The loop is inclusive, so user ids 0 through maxUserId are all scanned.
            for (int i = 0; i <= maxUserId; i++) {
                SparseArray<HashMap> result = instance.getProcessInfo(i);
                for (int index = 0; index < result.size(); index++) {
                    int pos = result.keyAt(index);
                    HashMap map = result.get(pos);
                    if (map != null) {
                        // A map without "pss" throws and jumps to the catch, which returns the sum
                        // collected so far.
                        memory += Long.parseLong(map.get("pss").toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memory;
    }

    /**
     * 2s后上报内存
     */
    public static void postRamReportAfter2s(Context context) {
        // The report runs 2000 ms later on the IO pool.
        ThreadPoolManager.postMainDelayedIo(() -> postRamPosition1(context), TimeUnit.SECONDS.toMillis(2));
    }

    private static void postRamPosition1(Context context) {
        postRamJson(context, 1);
    }

    /**
     * 5s后上报内存
     */
    public static void postRamReportAfter5s(Context context) {
        ThreadPoolManager.postMainDelayedIo(() -> postRamPosition2(context), TimeUnit.SECONDS.toMillis(5));
    }

    private static void postRamPosition2(Context context) {
        postRamJson(context, 2);
    }

    /**
     * 立即上报内存
     */
    public static void postRamReportNow(Context context) {
        ThreadPoolManager.executeIo(() -> postRamPosition3(context));
    }

    private static void postRamPosition3(Context context) {
        postRamJson(context, 3);
    }

    /**
     * 60s后上报内存
     */
    public static void postRamReportAfter60s(Context context) {
        ThreadPoolManager.postMainDelayedIo(() -> postRamPosition4(context), TimeUnit.SECONDS.toMillis(60));
    }

    private static void postRamPosition4(Context context) {
        postRamJson(context, 4);
    }

    /**
     * 上报内存
     * @param position 上报内存处于哪个位置
     */
    public static void postRamJson(Context context, int position) {
        LogUtil.logInfo("MemoryUtil", "postRamJsonRam: position = " + position);

        long currentTimeMillis = System.currentTimeMillis();
        // The boundary is inclusive. If the 2 s and 5 s reports are scheduled together, the second
        // arrives 3000 ms after the first and is dropped, while the 60 s report passes.
        if (currentTimeMillis - lastPostTime <= TimeUnit.SECONDS.toMillis(5)) {
            LogUtil.logInfo("MemoryUtil", "postRamJsonRam: time limit");
            return;
        }
        // The time is recorded before the JSON is built, so even a report that later fails blocks
        // the next 5 s.
        lastPostTime = currentTimeMillis;

        String postJson = buildRamJson(context);
        LogUtil.logInfo("MemoryUtil", "postJsonRam: postJson = " + postJson);
        StatisticsBuilder.create()
                .reset()
                .description("运行内存")
                .priKey1(126000)
                .stringKey1(postJson)
                .build(context);
    }

    public static String buildRamJson(Context context) {
        RamBean ram = new RamBean();
        ram.allRam = roundToOneDecimal(MemoryUtil.getTotalMemory() / 1024);
        ram.freeRam = roundToOneDecimal(MemoryUtil.getAvailableMemory(context) / 1024);
        ram.selfRam = roundToOneDecimal(MemoryUtil.getAppMemoryMb(context) / 1024);
        ram.multiAppRam = roundToOneDecimal(MemoryUtil.getMultiAppMemory(context) / 1024);
        // The remainder is everything not otherwise accounted for. For example, 3719.7 - 1200.0 -
        // 25.3 - 410.2 gives 2084.2 MB.
        ram.otherAppRam = roundToOneDecimal(ram.allRam - ram.freeRam - ram.selfRam - ram.multiAppRam);
        String postJson = JsonUtil.toJson(ram);
        return postJson;
    }

    /**
     * 保留一位小数
     */
    public static float roundToOneDecimal(float value) {
        // BigDecimal(float) keeps the exact binary value before HALF_UP rounding. So 2.25f gives
        // 2.3, but 2.35f, stored as 2.3499999…, gives 2.3.
        return new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

}
