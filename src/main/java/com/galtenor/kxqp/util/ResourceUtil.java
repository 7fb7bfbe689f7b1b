package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.galtenor.kxqp.util.DensityUtil;

/**
 * 资源获取相关的工具类
 * 
 */
public class ResourceUtil extends DensityUtil {

    /**
     * 加载布局文件
     * @param context 上下文
     * @param id 布局id
     * @return 对应的布局
     */
    public static View inflateLayout(Context context, @LayoutRes int id) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root, the layout params of the root element are not applied to the returned
        // view.
        return inflater.inflate(id, null);
    }

    /**
     * 根据id获取字符串
     * @param context 上下文
     * @param id 资源id
     */
    public static String getString(Context context, @StringRes int id) {
        return context.getString(id);
    }

    /**
     * 根据id获取格式化字符串
     * @param context 上下文
     * @param ids id集合，第一个为包含特殊字符格式化字符串id，后面均是用于格式化的字符串id
     * @return 格式化后的字符串
     */
    public static String getFormattedStringRes(Context context, @StringRes int... ids) {
        String target = "";
        // With fewer than two ids this returns "", so a lone format id is not resolved. Example:
        // (fmt, a, b) formats fmt with the strings of a and b.
        if (ids.length > 1) {
            String[] param = new String[ids.length - 1];
            for (int i = 0; i < param.length; i++) {
                param[i] = getString(context, ids[i + 1]);
            }
            // Each argument is passed as a String, so the format specifiers must accept strings.
            target = context.getString(ids[0], param);
        }
        return target;
    }

    /**
     * 获取格式化字符串
     * @param context 上下文
     * @param id 格式化字符串id
     * @param params 格式化参数
     * @return 格式化后的字符串
     */
    public static String getFormattedString(Context context,
                                                  @StringRes int id, Object... params) {
        return context.getString(id, params);
    }

    /**
     * 根据id获取drawable
     *
     * @param context 上下文
     * @param id drawable的id
     * @return 对应的drawable
     */
    public static Drawable getDrawable2(Context context, @DrawableRes int id) {
        return context.getResources().getDrawable(id);
    }

    /**
     * 根据id获取color
     * @param context 上下文
     * @param id color的id
     * @return 对应的color
     */
    @ColorInt
    public static int getColor2(Context context, int id) {
        return context.getResources().getColor(id);
    }

    /**
     * 根据非id类型的颜色值转变为color
     * 如#FFFFFF转变为Color.parseColor("#FFFFFF");
     * @param color 包含#之前的字符串颜色
     */
    @ColorInt
    public static int parseColor(String color) {
        // This throws IllegalArgumentException for strings Color.parseColor cannot read.
        return Color.parseColor(color);
    }

    public static View inflate(Context context, @LayoutRes int id) {
        return inflateLayout(context, id);
    }

    @ColorInt
    public static int getColor(Context context, int id) {
        return getColor2(context, id);
    }

    public static Drawable getDrawable(Context context, @DrawableRes int id) {
        return getDrawable2(context, id);
    }

    /** drawable 转 bitmap, as {@link InitHelper#drawableToBitmap(Drawable)} does it. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        return InitHelper.drawableToBitmap(drawable);
    }
}
