/*
 * Keeps one process-wide UserInfo, loaded lazily from the "user_info" preferences and written
 * through to them when it changes. getUserInfo loads the object on first use and then runs
 * checkSignOnceVip. That check calls getUserInfo again, but the field is already assigned by then,
 * so the recursion ends. Sign-in data, VIP status and type, and the set of posted purchase tokens
 * are updated here and read back through getUserInfo, isVipActive and getVipType.
 */
package com.app.main.user;

import android.content.Context;

import com.app.main.SharedPrefs;
import com.app.main.vip.VipManager;
import com.galtenor.kxqp.model.LoginResponse;
import com.galtenor.kxqp.model.UserInfo;
import com.galtenor.kxqp.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 用户信息的内存缓存，持久化在 "user_info" 中
 */
public class UserInfoStore {
    /**
     * Null until the first getUserInfo call. Methods that use the field directly call getUserInfo
     * first so that it is loaded.
     */
    private static UserInfo userInfo;

    /**
     * Clears the sign-in identity, expiry and zm login flag in memory and in storage. VIP type,
     * status, the sign-once flag and posted tokens stay. Gmail and display name become null in
     * memory but read back as empty strings after a reload.
     */
    public static void clearUserInfo(Context context) {
        getUserInfo(context);
        //Gmail
        userInfo.setGmail(null);
        userInfo.setDisplayName(null);
        SharedPrefs.remove2(context, "user_info", "gmail");
        SharedPrefs.remove2(context, "user_info", "display_name");

        userInfo.setExpireTime(0);
        userInfo.setZmLoginStatus(false);
        SharedPrefs.remove2(context, "user_info", "expire_time");
        SharedPrefs.remove2(context, "user_info", "zm_login_status");
    }

    public static void saveGoogleLoginInfo(Context context, String gmail, String displayName) {
        LogUtil.log("SpUserInfo", "setGoogleLoginInfo: ");
        getUserInfo(context);
        userInfo.setGmail(gmail);
        userInfo.setDisplayName(displayName);
        SharedPrefs.putString3(context, "user_info", "gmail", gmail);
        SharedPrefs.putString3(context, "user_info", "display_name", displayName);
    }

    public static void saveLoginResponse(Context context, LoginResponse response) {
        getUserInfo(context);
        userInfo.setExpireTime(response.exTime);
        userInfo.setVipType(response.vipType);
        userInfo.setStatus(response.status);
        SharedPrefs.putLong2(context, "user_info", "expire_time", response.exTime);
        SharedPrefs.putInt2(context, "user_info", "vip_type", response.vipType);
        SharedPrefs.putInt2(context, "user_info", "vip_status", response.status);
        // Runs after the new expiry, type and status are in the cache, so the sign-once check sees
        // this response.
        checkSignOnceVip(context);

        // The zm login flag is set to true only here, and clearUserInfo resets it.
        if(userInfo.getGoogleLoginStatus()) {
            userInfo.setZmLoginStatus(true);
            SharedPrefs.putBoolean2(context, "user_info", "zm_login_status", true);
        }
    }

    /**
     * Status 1 is the value isVipActive tests for.
     */
    public static void activateVip(Context context) {
        getUserInfo(context).setStatus(1);
        SharedPrefs.putInt2(context, "user_info", "vip_status", 1);
        checkSignOnceVip(context);
    }

    private static UserInfo loadUserInfo(Context context) {
        final UserInfo userInfo = new UserInfo();
        userInfo.setGmail(SharedPrefs.getString(context, "user_info", "gmail", ""));
        userInfo.setDisplayName(SharedPrefs.getString(context, "user_info", "display_name", ""));
        userInfo.setExpireTime(SharedPrefs.getLong(context, "user_info", "expire_time", 0L));
        userInfo.setVipType(SharedPrefs.getInt(context, "user_info", "vip_type", 0));
        // A missing status loads as -1, so isVipActive is false until a status is saved.
        userInfo.setStatus(SharedPrefs.getInt(context, "user_info", "vip_status", -1));
        userInfo.setPostedPurchaseTokenSet(SharedPrefs.getStringSet(context, "user_info", "posted_order_id", new HashSet<>()));
        userInfo.setSignOnceVip(SharedPrefs.getBoolean(context, "user_info", "sign_once_vip", false));
        userInfo.setZmLoginStatus(SharedPrefs.getBoolean(context,
                "user_info", "zm_login_status", false));
        return userInfo;
    }

    /**
     * Sticky flag: written only on the change from false to true, and nothing in this class sets
     * it back to false.
     */
    public static void markSignOnceVip(Context context) {
        getUserInfo(context);
        if(!userInfo.isSignOnceVip()) {
            userInfo.setSignOnceVip(true);
            SharedPrefs.putBoolean2(context, "user_info", "sign_once_vip", true);
        }
    }

    public static void checkSignOnceVip(Context context) {
        if (!getUserInfo(context).isSignOnceVip()
                && VipManager.getInstance().isVip(context)) {
            markSignOnceVip(context);
        }
    }
    public static void savePurchaseToken(Context context, String purchaseToken) {
        // Kept in memory only, so the token is lost when the process restarts.
        getUserInfo(context).setPurchaseToken(purchaseToken);
    }

    public static void saveGoogleVipType(Context context, int vipType) {
        getUserInfo(context).setGoogleVipType(vipType);
        SharedPrefs.putInt2(context, "user_info", "google_vip_type", vipType);
    }

    public static UserInfo getUserInfo(Context context) {
        if(userInfo == null) {
            userInfo = loadUserInfo(context);
            checkSignOnceVip(context);
        }
        return userInfo;
    }

    public static boolean isVipActive(Context context) {
        return getUserInfo(context).getStatus() == 1;
    }

    public static boolean isPurchaseTokenUnposted(Context context, String orderId) {
        // A null id returns false, so it never counts as pending.
        if(orderId == null) {
            return false;
        }
        return !getUserInfo(context).getPostedPurchaseTokenSet().contains(orderId);
    }

    public static void markPurchaseTokenPosted(Context context, String orderId) {
        if(orderId == null) {
            return;
        }
        // The cached set is changed in place and then written whole. A repeated id leaves both
        // memory and storage unchanged.
        Set<String> orderIds = getUserInfo(context).getPostedPurchaseTokenSet();
        if(!orderIds.contains(orderId)) {
            orderIds.add(orderId);
            SharedPrefs.putStringSet2(context, "user_info", "posted_order_id", orderIds);
        }
    }

    //获取当前vipType
    public static int getVipType(Context context) {
        // The Google vip type wins unless it is 0, in which case the type from the login response
        // is used. For example, Google 0 with a response type of 2 gives 2, and Google 3 gives 3.
        getUserInfo(context);
        int vipType = userInfo.getGoogleVipType();
        if(vipType == 0) {
            vipType = userInfo.getVipType();
        }
        return vipType;
    }
}
