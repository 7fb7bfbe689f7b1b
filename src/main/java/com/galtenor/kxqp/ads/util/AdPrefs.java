/*
 * Opens the two SharedPreferences files once, when the class is first used: one holds the ad
 * switch configuration and the other holds ad request timestamps and counters.
 * DataStore.getContext() must already return a context by then.
 */
package com.galtenor.kxqp.ads.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.datastore.DataStore;

/**
 * 存储一些广告的配置信息
 */
public class AdPrefs {
    // 广告开关配置
    public static final SharedPreferences adSwitcherPrefs;
    //广告拉取不同的时间戳
    public static final SharedPreferences adSwitcherTimePrefs;

    static {
        Context context = DataStore.getContext();
        adSwitcherPrefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        adSwitcherTimePrefs = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
    }
}
