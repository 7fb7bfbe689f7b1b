/*
 * Colors the status bar by darkening a color toward black by an alpha amount and applying the
 * opaque result. On Android 15 and later, a window insets listener sets the decor view's
 * background to that color. On older versions, the window's status bar color is set after system
 * bar backgrounds are enabled and translucency is cleared.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.galtenor.kxqp.top.R;

public class StatusBarUtil {
    private static final int TRANSLUCENT_VIEW_ID = R.id.statusbarutil_translucent_view;
    private static final int FAKE_STATUS_BAR_ID = R.id.statusbarutil_fake_status_bar_view;

    /**
     * This package-visible entry lets the anonymous insets listener reach the private mixer.
     */
    static int blendColorForAlpha(int color, int alpha) {
        return mixColorWithAlpha(color, alpha);
    }

    private static int mixColorWithAlpha(@ColorInt int color, int alpha) {
        // Alpha 0 returns the color unchanged, including its own alpha byte; any other alpha drops
        // the input alpha and yields a fully opaque color.
        if (alpha == 0) {
            return color;
        }

        // For example, alpha 112 gives a = 1 - 112/255 ≈ 0.561, so a red channel of 200 becomes
        // (int)(200 × 0.561 + 0.5) = 112.
        float a = 1 - alpha / 255f;

        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        red = (int) (red * a + 0.5);
        green = (int) (green * a + 0.5);
        blue = (int) (blue * a + 0.5);
        return red << 16 | green << 8 | blue | 0xff << 24;
    }

    /**
     * 设置状态栏颜色，使用默认透明度 112
     *
     * @param activity 需要设置的activity
     * @param color    状态栏颜色
     */
    public static void setStatusBarColor2(Activity activity, @ColorInt int color) {
        setStatusBarColorAlpha(activity, color, 112);
    }

    /**
     * 设置状态栏颜色及透明度
     *
     * @param activity 需要设置的activity
     * @param color    状态栏颜色
     * @param statusBarAlpha 状态栏透明度
     */
    public static void setStatusBarColorAlpha(Activity activity, @ColorInt int color,
                                              @IntRange(from = 0, to = 255) int statusBarAlpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // The background is reset on every insets dispatch, and this listener replaces any
            // earlier one and returns the insets unconsumed.
            activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @NonNull
                @Override
                public WindowInsets onApplyWindowInsets(@NonNull View v, @NonNull WindowInsets insets) {
                    v.setBackgroundColor(blendColorForAlpha(color,statusBarAlpha));
                    return insets;
                }
            });
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Translucent status has to be cleared for setStatusBarColor to take effect.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(mixColorWithAlpha(color, statusBarAlpha));
        }
    }
}
