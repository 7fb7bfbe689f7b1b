package com.galtenor.kxqp.common.spconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.bean.UserInfo;
import com.galtenor.kxqp.model.LoginResponse;
import com.galtenor.kxqp.util.LogUtil;
import app.prefs.SpManager;

import java.util.HashSet;
import java.util.Set;

/**
 * 账号信息
 * 管理用户信息相关的SP配置
 */
public class SpUserInfo {

    /**
     * Static cache shared by all methods. Each method calls d(context) before using it and updates
     * it together with the user_info preferences.
     */
    private static UserInfo userInfo;

    public static native void a(Context context, String zmToken);

    /**
     * Only gmail, display_name, expire_time and zm_login_status are cleared. VIP type and
     * statuses, posted order IDs, sign_once_vip and google_vip_type stay stored.
     */
    public static void clearUserInfo(Context context) {
        d(context);
        userInfo.a((String)null);
        userInfo.b((String)null);
        userInfo.a(0L);
        userInfo.b(false);

        SpManager.removeSpValue(context, "user_info","gmail");
        SpManager.removeSpValue(context, "user_info","display_name");
        SpManager.removeSpValue(context, "user_info","expire_time");
        SpManager.removeSpValue(context, "user_info","zm_login_status");
    }

    public static native boolean b(Context context, String userId);

    public static native boolean e(Context context);

    public static void saveGoogleLogin(Context context, String gmail, String displayName) {
        LogUtil.debug("SpUserInfo", "setGoogleLoginInfo: ");
        d(context);
        userInfo.a(gmail);
        userInfo.b(displayName);

        SpManager.putSpString(context, "user_info","gmail", gmail);
        SpManager.putSpString(context, "user_info","display_name", displayName);
    }

    public static void saveLoginResponse(Context context, LoginResponse response) {
        d(context);
        userInfo.a(response.exTime);
        userInfo.d(response.vipType);
        userInfo.a(response.status);

        SpManager.putSpLong(context, "user_info","expire_time", response.exTime);
        SpManager.putSpInt(context, "user_info","vip_type", response.vipType);
        SpManager.putSpInt(context, "user_info","vip_status", response.status);
        c(context);

        // zm_login_status is only ever set to true here; only clearUserInfo removes it.
        if (userInfo.b()) {
            userInfo.b(true);

            SpManager.putSpBoolean(context, "user_info","zm_login_status", true);
        }

    }

    public static native void c(Context context);

    public static native UserInfo d(Context context);

    /**
     * Missing keys default to an empty string, 0 or false.
     */
    private static UserInfo loadUserInfo(Context context) {
        UserInfo userInfo = new UserInfo();
        userInfo.a(SpManager.getSpString(context, "user_info","gmail", ""));
        userInfo.b(SpManager.getSpString(context, "user_info","display_name", ""));
        userInfo.a(SpManager.getSpLong(context, "user_info","expire_time", 0L));
        userInfo.d(SpManager.getSpInt(context, "user_info","vip_type", 0));
        userInfo.a(SpManager.getSpInt(context, "user_info","vip_status", 0));

        // One-time migration: an admob_award is_vip of 1 becomes local_vip_status 1 and the old
        // key is removed, so later loads read only user_info. Any other value leaves the old key
        // in place.
        int isVip = SpManager.getSpInt(context, "admob_award","is_vip", 0);
        if (isVip == 1) {
            userInfo.c(1);
            SpManager.putSpInt(context, "user_info","local_vip_status", 1);
            SpManager.removeSpValue(context, "admob_award","is_vip");
        } else {
            int localVipStatus = SpManager.getSpInt(context, "user_info","local_vip_status", 0);
            userInfo.c(localVipStatus);
        }

        SharedPreferences preferences = SpManager.getSpPreferences(context, "extractInfo");
        // Same migration for a gameCenterBillingType of 1, which moves into gp_vip_status.
        int type = preferences.getInt("gameCenterBillingType", 0);
        if (type == 1) {
            userInfo.b(1);
            SpManager.putSpInt(context, "user_info","gp_vip_status", 1);
            preferences.edit().remove("gameCenterBillingType").apply();
        } else {
            int gpVipStatus = SpManager.getSpInt(context, "user_info","gp_vip_status", 0);
            userInfo.b(gpVipStatus);
        }

        Set<String> set = SpManager.getSpStringSet(context, "user_info","posted_order_id", new HashSet<>());
        userInfo.a(set);

        boolean signOnceVip = SpManager.getSpBoolean(context, "user_info","sign_once_vip", false);
        userInfo.a(signOnceVip);

        boolean zmLoginStatus = SpManager.getSpBoolean(context, "user_info","zm_login_status", false);
        userInfo.b(zmLoginStatus);

        return userInfo;
    }

    public static native boolean f(Context context);

    /**
     * Only moves false to true; nothing in this class resets sign_once_vip.
     */
    public static void markSignOnceVip(Context context) {
        d(context);
        if (!userInfo.m()) {
            userInfo.a(true);
            SpManager.putSpBoolean(context, "user_info","sign_once_vip", true);
        }
    }

    public static void saveGoogleVipType(Context context, int type) {
        UserInfo userInfo = d(context);
        userInfo.e(type);

        SpManager.putSpInt(context, "user_info","google_vip_type", type);
    }

    /**
     * Writes only when the value changes, stored as 1 or 0.
     */
    public static void saveGpVipStatus(Context context, boolean vip) {
        boolean oldValue = f(context);
        if (oldValue != vip) {
            UserInfo userInfo = d(context);
            userInfo.b(vip ? 1 : 0);
            SpManager.putSpInt(context, "user_info","gp_vip_status", vip ? 1 : 0);
        }

    }

    /**
     * Null and already present IDs are ignored, so the preference is rewritten only for a new ID.
     */
    public static void addPostedOrderId(Context context, String orderId) {
        if (orderId == null) {
            return;
        }

        UserInfo userInfo = d(context);

        Set<String> savedOrderIds = userInfo.e();
        if (!savedOrderIds.contains(orderId)) {
            savedOrderIds.add(orderId);

            SpManager.putSpStringSet(context, "user_info","posted_order_id", savedOrderIds);
        }
    }

    /**
     * Skips the write when the cached status already equals vipStatus.
     */
    public static void saveLocalVipStatus(Context context, int vipStatus) {
        d(context);
        if (userInfo.j() != vipStatus) {
            userInfo.c(vipStatus);
            SpManager.putSpInt(context, "user_info","local_vip_status", vipStatus);
        }
    }

    public static native int g(Context context);
}
