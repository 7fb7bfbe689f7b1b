/*
 * Decides whether the user still counts as new and should see no ads, using a cached status flag,
 * a stored new-user timestamp and a stored version number. Once any check marks the user as old,
 * false is cached in memory and written back to preferences, so later calls return early.
 */
package com.galtenor.kxqp.ads.util;

import android.content.Context;
import android.util.Log;

import com.app.main.AbTestHelper;
import com.app.core.main.SharedPrefs;
import com.galtenor.kxqp.util.DialogUtils;

/**
 * @Description 广告拦截控制
 */
public class AdInterceptor {

    /**
     * Null until the first call, then mirrors the stored user_status; this class only ever sets it
     * to false.
     */
    private static Boolean cachedInterceptFlag;

    /**
     * 用户是否为新用户，新用户需要拦截广告
     *
     * @param context 上下文
     * @return 如果返回true，则判断为新用户，应该拦截广告
     */
    public static boolean shouldIntercept(Context context) {
        Log.d("AdInterceptor", "intercept: ");
        // 已判定为老用户时不拦截
        if (cachedInterceptFlag == null) {
            // A missing user_status defaults to true, so the full check runs on a fresh install.
            cachedInterceptFlag = SharedPrefs.getBoolean(context, "user_phone_info", "user_status", true);
        }
        if (!cachedInterceptFlag) {
            return false;
        }

        Log.d("AdInterceptor", "AdInterceptor: style = " + AbTestHelper.getStyle(context));

        boolean flag2 = true;
        long newUsrTime = SharedPrefs.getLong(context, "hello", "new_usr_time", 0L);

        long currentTime = System.currentTimeMillis();
        if (currentTime > newUsrTime) {
            // 当前时间不早于安装时间之后的边界时间，视为老用户
            if (currentTime >= DialogUtils.getDayBoundary(newUsrTime, 1).getTime()) {
                flag2 = false;
            }
        } else {
            // 当前时间早于安装时间时，边界时间不早于当前时间则视为老用户
            if (DialogUtils.getDayBoundary(newUsrTime, 0).getTime() >= currentTime) {
                flag2 = false;
            }
        }

        // A missing new_user_version defaults to 410, which keeps the user new; a stored 400 marks
        // them old.
        if (flag2 && SharedPrefs.getInt(context, "hello", "new_user_version", 410) < 410) {
            flag2 = false;
        }

        // 缓存结果
        if (!flag2) {
            cachedInterceptFlag = false;
            SharedPrefs.putBoolean2(context, "user_phone_info", "user_status", false);
        }

        return flag2;
    }
}
