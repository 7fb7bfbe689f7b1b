/*
 * Works out VIP state from flags in several SharedPreferences files, user info and the A/B helper.
 * activateVip checks the sources in a fixed priority order and notifies UserInfoStore when any one
 * matches. getVipLevel ranks the same sources into a number. Static getters and setters expose the
 * raw alipay and reimburse flags, and one method broadcasts a package-specific VIP update action.
 */
package com.ads.vip;

import android.content.Context;
import android.content.Intent;

import com.app.main.AbTestHelper;
import com.app.ads.main.SharedPrefs;
import com.app.main.user.UserInfoStore;
import com.galtenor.kxqp.util.LogUtil;

/**
 * 封装 VIP 状态查询和激活逻辑。
 *
 */
public class VipStatus {
    
    private static VipStatus instance;

    private VipStatus() {
    }

    public static VipStatus getInstance() {
        if (instance == null) {
            synchronized (VipStatus.class) {
                if (instance == null) {
                    instance = new VipStatus();
                }
            }
        }
        return instance;
    }

    public static boolean isAdMobVip(Context context) {
        if (AbTestHelper.isAdVipDisabled(context)) {
            return false;
        } else {
            // A stored is_vip of 1 means AdMob VIP; a missing value defaults to 0.
            return SharedPrefs.getInt(context, "admob_award", "is_vip", 0) == 1;
        }
    }

    // 无论各项检查结果如何，最终均返回 true
    public boolean isVipOrTrial(Context context) {
        if (isVip(context)) {
            return true;
        }
        if (AbTestHelper.getTestGroup(context) != 0) {
            return true;
        }

        return true;
    }

    /**
     * Calls activateVip with AdMob included, so it has the same side effects: user_no_use may be
     * written and onVipActive may be called.
     */
    public boolean isVip(Context context) {
        return activateVip(context, true);
    }

    /**
     * VIP 等级:
     * - 2: freeVip
     * - 3: adMobVip
     * - 1: 普通 vip (zmVip/gpVip)
     * - 0: 非 vip
     */
    public int getVipLevel(Context context) {
        // Order matters: a user who is both free VIP and AdMob VIP gets 2, because free VIP is
        // checked first.
        if (isFreeVip(context)) {
            return 2;
        }
        if (isAdMobVip(context)) {
            return 3;
        }
        // This is reached only when free and AdMob VIP are both false, so a true result here comes
        // from the zm or billing-type check and gives level 1.
        if (activateVip(context, true)) {
            return 1;
        }
        return 0;
    }

    /**
     * With includeAdMob false the AdMob flag is skipped. Only the first matching source is logged,
     * and zm and billing type are checked only when AdMob and free VIP are both false.
     */
    public boolean activateVip(Context context, boolean includeAdMob) {
        boolean adMobVip = includeAdMob && isAdMobVip(context);
        boolean freeVip = isFreeVip(context);
        boolean zmVip = false;
        boolean gpVip = false;

        if (adMobVip) {
            LogUtil.log("MultipleUtil", "adMobVip: ");
        } else if (freeVip) {
            LogUtil.log("MultipleUtil", "freeVip: ");
        } else if (UserInfoStore.isZmVip(context)) {
            LogUtil.log("MultipleUtil", "zmVip: ");
            zmVip = true;
        } else {
            // Mode 4 is MODE_MULTI_PROCESS, so a value written by another process is read fresh;
            // any positive billing type sets gpVip.
            int billingType = context.getSharedPreferences("extractInfo", 4).getInt("gameCenterBillingType", 0);
            if (billingType > 0) {
                LogUtil.log("MultipleUtil", "gpVip: ");
                gpVip = true;
                // The 100 marker is written only when it is not already stored, which avoids a
                // write on every check.
                if (SharedPrefs.getInt(context, "free_vip_sp", "user_no_use", -1) != 100) {
                    SharedPrefs.putInt2(context, "free_vip_sp", "user_no_use", 100);
                }
            }
        }
        boolean vip = zmVip | gpVip | freeVip | adMobVip;
        if (vip) {
            UserInfoStore.onVipActive(context);
        }
        return vip;
    }

    public static boolean isFreeVip(Context context) {
        // A value of 1 in either the alipay flag or the reimburse flag makes the user free VIP;
        // both flags are read from the alipay preferences file.
        return getAlipayFlag(context) == 1 || isReimburseVip(context);
    }

    public static boolean isReimburseVip(Context context) {
        return getReimburseFlag(context) == 1;
    }

    public static int getAlipayFlag(Context context) {
        return context.getSharedPreferences("alipay", 0).getInt("flag", 0);
    }

    public static void setAlipayFlag(Context context, int flag) {
        context.getSharedPreferences("alipay", 0).edit().putInt("flag", flag).apply();
    }

    public static int getReimburseFlag(Context context) {
        return context.getSharedPreferences("alipay", 0).getInt("reimburse_flag", 0);
    }

    public static void setReimburseFlag(Context context, int flag) {
        context.getSharedPreferences("alipay", 0).edit().putInt("reimburse_flag", flag).apply();
    }

    public int getGameCenterBillingType(Context context) {
        return context.getSharedPreferences("extractInfo", 0).getInt("gameCenterBillingType", 0);
    }

    public void setGameCenterBillingType(Context context, int billingType) {
        context.getSharedPreferences("extractInfo", 0).edit().putInt("gameCenterBillingType", billingType).apply();
    }

    /**
     * Returns an int, not a boolean, and defaults to 1 when never set.
     */
    public int isPrivateToggleOn(Context context) {
        return context.getSharedPreferences("private_toggle", 0).getInt("is_on", 1);
    }

    public void sendVipUpdateBroadcast(Context context) {
        // The action is the package name plus .action.update.vip, for example
        // com.example.app.action.update.vip, so receivers must register for that exact action.
        Intent intent = new Intent(context.getPackageName() + ".action.update.vip");
        context.sendBroadcast(intent);
    }
}
