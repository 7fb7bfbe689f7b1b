package com.galtenor.kxqp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;

/**
 * dp to pixels, and resources looked up by name in this app's package.
 */
public class DensityUtil {

    /** Pixels for dpValue on this screen, rounded to the nearest pixel. */
    public static int dp2px(Context context, float dpValue) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
        return Math.round(px);
    }

    public static int dip2px(Context context, float dpValue) {
        return dp2px(context, dpValue);
    }

    public static int dp(Context context, float dpValue) {
        return dp2px(context, dpValue);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dp2px(context, dpValue);
    }

    /** Height of the status bar, 0 where the system declares none. */
    @SuppressLint({"DiscouragedApi", "InternalInsetResource"})
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Id of the resource of this app with the given name and type, 0 when there is none. */
    @SuppressLint("DiscouragedApi")
    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getStringIdByName(Context context, String name) {
        return getStringId(context, name);
    }

    public static int getResId(Context context, String name) {
        return getStringId(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    /** The string of this app named key, or "" when there is none. */
    public static String getStringByKey(Context context, String key) {
        int id = getStringId(context, key);
        return id == 0 ? "" : context.getString(id);
    }

    /** Pixel size of the dimension of this app named name, 0 when there is none. */
    public static int getDimenByName(Context context, String name) {
        int id = getIdentifier(context, name, "dimen");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    public static int getDimensionByName(Context context, String name) {
        return getDimenByName(context, name);
    }
}
