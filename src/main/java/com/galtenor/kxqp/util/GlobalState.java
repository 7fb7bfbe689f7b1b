/*
 * Static process-wide holder of flags, timestamps and one Dialog reference. stateFlag is public
 * and also has a getter and setter, and markTime stores the current wall-clock time in
 * lastTimeMillis.
 */
package com.galtenor.kxqp.util;

import android.app.Dialog;

public class GlobalState {
    private static long startTimeMillis;
    private static boolean firstRunFlag;
    private static boolean forceFlag;
    public static boolean stateFlag;
    public static boolean enabledFlag;
    public static Dialog dialog;

    private static boolean readyFlag;
    private static long lastTimeMillis;

    public static boolean getStateFlag() {
        return stateFlag;
    }

    public static void setStateFlag(boolean state) {
        stateFlag = state;
    }

    public static void markTime() {
        lastTimeMillis = System.currentTimeMillis();
    }
}
