/*
 * Holds process-wide settings in static fields: style values lazily read from the "global_config"
 * preferences, A/B group tables, application and context references, and fixed feature switches.
 * Each style field uses -1 as "not loaded"; a getter reads the preference only while the field is
 * -1 and a context is given, then keeps what it read, so once a non -1 value is cached a later
 * write to the file is not seen. StartActivity writes defDisplayStyle into the same file, which
 * getDefDisplayStyle and isStyle60 read.
 */
package com.app.main;

import android.app.Application;
import android.content.Context;

import com.galtenor.kxqp.provider.AppContextHolder;

public class GlobalConfig {
    public static int defStyle = -1;
    public static int bannerStyle = -1;
    public static int displayStyle = -1;
    public static int listStyle = -1;

    public static void loadDefStyle(Context context) {
        // A missing key reads as -1, the same as unloaded, so each later call with a context reads
        // the file again.
        if (context != null && defStyle == -1) {
            defStyle = context.getSharedPreferences("global_config", Context.MODE_PRIVATE)
                    .getInt("defStyle", -1);
        }
    }

    protected static Application application;
    protected static Context appContext;

    /**
     * Same lookup as loadDefStyle; the loaded value is only left in defStyle, since the method
     * returns 0 in every case.
     */
    public static int prepareDefStyle(Context context) {
        if (defStyle == -1 && context != null) {
            defStyle = context.getSharedPreferences("global_config", Context.MODE_PRIVATE)
                    .getInt("defStyle", -1);
        }

        return 0;
    }

    public static int getDefBannerStyle(Context context) {
        if (bannerStyle == -1 && context != null) {
            bannerStyle = context.getSharedPreferences("global_config", Context.MODE_PRIVATE)
                    .getInt("defBannerStyle", -1);
        }
        return bannerStyle;
    }

    public static int getDefDisplayStyle(Context context) {
        if (displayStyle == -1 && context != null) {
            displayStyle = context.getSharedPreferences("global_config", Context.MODE_PRIVATE)
                    .getInt("defDisplayStyle", -1);
        }
        return displayStyle;
    }

    /**
     * Each row pairs a style code, kept as a string, with a group label.
     */
    public static final String[][] abTestTable = {
            {"103", "DEF"},
            {"3", "B"},
            {"4", "C"},
            {"5", "D"},
            {"6", "E"},
            {"7", "F"},
            {"8", "G"},
            {"9", "H"},
            {"10", "I"},
            {"11", "J"},
            {"12", "K"},
            {"13", "L1"},
            {"14", "M1"},
            {"15", "N1"},
            {"16", "L2"},
            {"17", "M2"},
            {"18", "O1"},
            {"19", "P1"},
            {"20", "Q1"},
            {"21", "R1"},
            {"22", "S1"},
            {"23", "T1"},
            {"24", "U1"},
            {"25", "V1"},
            {"26", "W1"},
            {"27", "X1"},
            {"28", "Y1"},
            {"29", "Z1"},
            {"30", "AA1"},
            {"31", "AB1"},
            {"32", "AC1"},
            {"33", "AD1"},
            {"34", "AE1"},
            {"35", "AF1"},
            {"36", "AG1"},
            {"37", "AH1"},
            {"38", "AI1"},
            {"39", "AJ1"},
            {"40", "AK1"},
            {"41", "AL1"},
            {"42", "AM1"},
            {"43", "AN1"},
            {"44", "AO1"},
            {"45", "AP1"},
            {"46", "AQ1"},
            {"47", "AP2"},
            {"48", "AQ2"},
            {"49", "AR1"},
            {"50", "AS1"},
            {"51", "AT1"},
            {"52", "AU1"},
            {"53", "AV1"},
            {"54", "AW1"},
            {"55", "AX1"},
            {"56", "AY1"},
            {"57", "AZ1"},
            {"58", "BA1"},
            {"59", "BB1"},
            {"60", "BC1"},
    };

    /**
     * Two rows, both also present in abTestTable with the same labels.
     */
    public static final String[][] abTestSubset = {
            {"53", "AV1"},
            {"60", "BC1"},
    };

    public static final String[][] emptyTable = {};

    /**
     * An application set through setApplication takes precedence; otherwise the application from
     * AppContextHolder is returned.
     */
    public static Application getApplication() {
        if (GlobalConfig.application != null) {
            return GlobalConfig.application;
        }
        return AppContextHolder.getInstance().getApplication();
    }

    /**
     * 设置下全局application对象
     * @param app 全局application
     */
    public static void setApplication(Application app) {
        GlobalConfig.application = app;
    }

    /**
     * 获取全局的Context对象
     * @return 全局Context对象
     */
    public static Context getAppContext() {
        // Falls back to the holder's application, not to the application set through
        // setApplication.
        if (appContext != null) {
            return appContext;
        }
        return AppContextHolder.getInstance().getApplication();
    }

    public static void setAppContext(Context application) {
        appContext = application;
    }

    /**
     * Goes through the caching getter, so the comparison uses the first non -1 display style
     * loaded in this process.
     */
    public static boolean isStyle60(Context context) {
        return GlobalConfig.getDefDisplayStyle(context) == 60;
    }

    /**
     * The feature checks ignore their context and return constants; of the seven, only isFeatureH
     * returns true.
     */
    public static boolean isFeatureF(Context context) {
        return false;
    }

    public static boolean isFeatureG(Context context) {
        return false;
    }

    public static boolean isFeatureH(Context context) {
        return true;
    }

    public static boolean isFeatureI(Context context) {
        return false;
    }

    public static boolean isFeatureJ(Context context) {
        return false;
    }

    public static boolean isFeatureK(Context context) {
        return false;
    }

    public static boolean isFeatureL(Context context) {
        return false;
    }

}
