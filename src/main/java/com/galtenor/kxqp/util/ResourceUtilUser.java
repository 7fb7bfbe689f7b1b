/*
 * Thin static wrappers that fetch strings, colors, drawables, bitmaps, layouts and views from a
 * Context, extending ResourceUtil so its drawableToBitmap helper can be reused.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.galtenor.kxqp.util.ResourceUtil;
public class ResourceUtilUser extends ResourceUtil {

    public static View getLayout(Context context, int layoutId) {
        // Inflating with a null parent means the root view's layout parameters from XML are not
        // applied until it is attached.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * The first id is a format string and each later id is resolved to a string and passed as a
     * format argument; for example, ids (fmt, a, b) give fmt formatted with the texts of a and b,
     * while fewer than two ids return an empty string.
     */
    public static String getString(Context context, int... resIdArray) {
        String retString = "";
        int length = resIdArray.length;
        if (length > 1) {
            String[] formatArray = new String[length - 1];
            for (int i = 0; i < formatArray.length; i ++) {
                formatArray[i] = getString(context, resIdArray[i + 1]);
            }
            retString = context.getString(resIdArray[0], formatArray);
        }
        return retString;
    }

    public static String getFormatString(Context context, int formatId, Object... args) {
        return context.getString(formatId, args);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }

    public static Bitmap getBitmap(Context context, int resId) {
        Drawable drawable = getDrawable(context, resId);
        // Converts the drawable with drawableToBitmap, which is inherited from ResourceUtil.
        return drawableToBitmap(drawable);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static int getColor(String colorString) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as a
        // missing leading '#'.
        return Color.parseColor(colorString);
    }

    public static <T extends View> T findViewById(int id, View rootView) {
        // A null root returns null instead of throwing.
        return rootView != null ? rootView.findViewById(id) : null;
    }

}
