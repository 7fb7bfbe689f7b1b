/*
 * Reads, sets and clears bit 0x2000000 in the flags that BroadcastHelper keeps for each user id
 * and package. Any exception is printed and swallowed.
 */
package com.galtenor.kxqp.util;

import com.app.main.BroadcastHelper;

public class AppFlagUtil {
    /**
     * 判断标志位 0x2000000 是否设置
     */
    public static boolean isFlagEnabled(int userId, String pkg) {
        boolean res = false;
        try {
            long flags = BroadcastHelper.getInstance().getFlags(userId, pkg);
            // The mask test ignores every other bit, so the result depends only on this one bit.
            if ((flags & 0x2000000L) == 0x2000000L) {
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 设置标志位 0x2000000
     */
    public static void enableFlag(int userId, String pkg) {
        try {
            BroadcastHelper.getInstance().setFlag(userId, pkg, 0x2000000L, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消标志位 0x2000000
     */
    public static void disableFlag(int userId, String pkg) {
        try {
            BroadcastHelper.getInstance().setFlag(userId, pkg, 0x2000000L, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
