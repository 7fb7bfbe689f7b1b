/*
 * Static helpers that read telephony identifiers, display metrics and build fields. The telephony
 * and build readers catch exceptions and return whatever value they held at that point, which
 * starts as an empty string.
 */
package com.ads.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import device.BaseDeviceInfo;

public class DeviceInfo extends BaseDeviceInfo {

    @SuppressLint("MissingPermission")
    public static String getDeviceImei(Context context) {
        // Stays empty if the lookup throws, for example on a SecurityException or, on API 26+,
        // when tm is null.
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Before API 26 only getDeviceId is used. From API 26 getImei is tried first, and
            // getMeid is the fallback when it returns null or empty.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                imei = tm != null ? tm.getDeviceId() : null;
            } else {
                imei = tm.getImei();
                if (imei == null || imei.length() == 0) {
                    imei = tm.getMeid();
                }
            }
        } catch (Exception e) {
        }
        return imei;
    }

    @SuppressLint("MissingPermission")
    public static String getSubscriberId2(Context context) {
        String subscrId = "";
        try {
            subscrId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
        }
        return subscrId;
    }

    public static DisplayMetrics getDisplayMetrics2(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Plain alias of getSubscriberId2, so it also returns an empty string when the lookup fails.
     */
    public static String getSubscriberIdSafe(Context context) {
        return getSubscriberId2(context);
    }

    public static String getDeviceModel() {
        String model = "";
        try {
            model = android.os.Build.DEVICE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    public static String getProductName() {
        String product = "";
        try {
            product = Build.PRODUCT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return product;
    }
}
