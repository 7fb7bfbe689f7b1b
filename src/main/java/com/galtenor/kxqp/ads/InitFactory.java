/*
 * Maps an integer ad-source code to the matching ad factory and stores that code on the factory.
 * It also gathers the preference file names, string keys and shared tunables that the ad code
 * uses. getFactoryByType is the entry point. Only codes 9, 51 and 58 yield a factory; any other
 * code gives null, so callers must check the result. getPref builds a preference name by joining a
 * tag and a number with an underscore.
 */
package com.galtenor.kxqp.ads;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.ads.admob.AdMobFactory;
import com.galtenor.kxqp.ads.applovin.AppLovinFactory;
import com.galtenor.kxqp.ads.smaato.SmaatoFactory;

/**
 * 供调用的接口类
 */
public class InitFactory {
    private static final boolean DEBUG = false;
    private static final String TAG = "InitFactory";
    public static final String ADSP_NAME = "adSwitcher";
    public static final String AD_TIME_SP_NAME = "adSwitcherTime";
    public static final String KEY_SPLASH_MININTER_TIME = "minInterTime";
    public static final String KEY_SPLASH_START_TIME = "splashStartMinute";
    public static final String KEY_MAIN_SPLASH_LAST_TIME = "main_splash_last_time";
    public static final String KEY_SHORTCUT_SPLASH_LAST_TIME = "shortcut_splash_lasttime";
    public static final String KEY_STOP_TIME = "stop_time";
    public static final String KEY_TIME = "time";

    public static final String KEY_POS = "pos";
    public static final String KEY_CON = "con";
    public static final String KEY_SPLASH_NAME = "sl";
    public static final String KEY_SPLASH_TAG = "sp";

    public static final String KEY_SPLASH_NAME1 = "al";
    public static final String KEY_SPLASH_TAG1 = "ap";

    public static final String KEY_SPLASH_APP_NAME_2 = "sl_2";
    public static final String KEY_SPLASH_APP_NAME_3 = "sl_3";

    public static final String KEY_TRYLUCKY_NAME = "trylucky";
    public static final String KEY_ICON_NAME = "ic";
    public static final String KEY_CH_NAME = "cl";
    public static final String KEY_BANNER_NAME = "bl";

    public static final String KEY_LASTTIME = "lasttime";
    public static final String KEY_CODE_TIME = "codetime";
    public static final String KEY_HOT_TIME = "hottime";
    public static final String KEY_BID = "bid";
    public static final String KEY_CH = "ch";
    public static final String KEY_BDCC = "bdallice";
    public static final String KEY_CH_LASTTYPE = "lasttype";
    public static final String KEY_REQ_COUNT = "req_count";
    public static final String KEY_FAILE_COUNT = "failedcount";
    public static final String KEY_TITLE = "title";
    public static final String KEY_FLAG = "flag";
    public static final String KEY_BAN_SC_TIME = "scti";
    public static final String KEY_B_TOTAL = "b_total";
    public static final String KEY_SP_TOTAL = "sp_total";
    public static final String KEY_CH_TOTAL = "ch_total";

    /**
     * These are public mutable statics that start at 1. Being non-final, they are shared across
     * the process and any caller can overwrite them.
     */
    public static int b_total = 1;
    public static int sp_total = 1;
    public static int ch_total = 1;

    /**
     * This defaults to 2. Because it is a non-final static, any code can change it at runtime.
     */
    public static int failedMaxCount = 2;

    /**
     * There are twenty short codes. Only the array reference is final, so callers can still
     * reassign individual elements.
     */
    public static final String[] JAR_NAMES = {"bd", "zh", "jc", "al", "gdt", "cc", "fb", "admob", "mt",
            "jrtt", "gdtnew", "xf", "pp", "clib", "yc", "kx", "it", "yz", "ls", "ht"};


    /**
     * 根据广告商类型返回对应的工厂，未知类型返回 null
     */
    public static BaseFactory getFactoryByType(Context context, int type) {
        Log.d(TAG, "getFactoryByType: " + type);
        BaseFactory factory = null;
        Log.d(TAG, "type: " + type);
        // There is no default branch, so any other code leaves factory null. For example, type 10
        // returns null, and setAdSource is never called.
        switch (type) {
            case 9: //admob
                factory = AdMobFactory.getInstance(context);
                break;
            case 51://Applovinmax
                factory = AppLovinFactory.getInstance(context);
                break;
            case 58://smaato
                factory = SmaatoFactory.getInstance(context);
                break;
        }
        if (factory != null) {
            Log.v(TAG, " version:" + factory.version);
            // The requested type is stored on the factory after the lookup, so any factory
            // obtained through this method carries the code it was asked for.
            factory.setAdSource(type);//此处需要设置广告来源
        }
        return factory;
    }

    /* 用于存储原来配置信息的名称*/
    public static String getPref(String tag, int major) {
        // For example, tag "sl" with major 2 gives "sl_2", the same form as KEY_SPLASH_APP_NAME_2.
        StringBuilder nameBuilder = new StringBuilder(tag);
        nameBuilder.append("_").append(major);
        return nameBuilder.toString();
    }
}
