/*
 * Loads images into views through the image-loading library, skipping the work whenever
 * DialogUtils reports the context invalid. Two ImageView loaders build differently configured
 * requests, and loadUrl picks between them by file suffix. loadBackground delivers the loaded
 * drawable to any view's background through a custom target, converting adaptive icons to bitmap
 * drawables on API 26 and above. The listener-free overload of loadBackground supplies a listener
 * whose two callbacks both return false.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.d.a.c;
import com.bumptech.glide.d.b.b;

public class GlideUtil {

    public static void loadImage(Context context, Object o, int placeHolder, ImageView img) {
        if (DialogUtils.isContextInvalid(context)) {
            return;
        }

        com.bumptech.glide.c_2.b(context).i().a(o).a(placeHolder).a(img);
    }

    public static void loadBitmap(Context context, Object o, int placeHolder, ImageView img) {
        if (DialogUtils.isContextInvalid(context)) {
            return;
        }

        com.bumptech.glide.c_2.b(context).h().a(o).a(placeHolder).a(img);
    }

    public static void loadBackground(Context context, Object o, int placeHolder, View view) {
        loadBackground(context, o, placeHolder, view, new com.bumptech.glide.d.e<Drawable>() {
            @Override
            public boolean a(@Nullable com.bumptech.glide.load.a.q e,
                Object model, com.bumptech.glide.d.a.h<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean a(Drawable resource,
                Object model, com.bumptech.glide.d.a.h<Drawable> target, com.bumptech.glide.load.a_2 dataSource,
                boolean isFirstResource) {
                return false;
            }
        });
    }

    public static void loadBackground(final Context context, Object o, int placeHolder,
        final View view,
        @NonNull com.bumptech.glide.d.e<Drawable> listener) {
        if (DialogUtils.isContextInvalid(context)) {
            return;
        }

        com.bumptech.glide.c_2.b(context).j().a(o).a(listener).a(placeHolder)
            .a(new c<Drawable>() {
                @Override
                public void a(@Nullable Drawable placeholder) {

                }

                @Override
                public void a(@NonNull Drawable drawable,
                    @Nullable b<? super Drawable> transition) {
                    // AdaptiveIconDrawable exists only from API 26, so the version check must come
                    // before the instanceof test. Such drawables are converted by
                    // BaseGameUtil.drawableToBitmapDrawable before being set as the background.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                        drawable instanceof AdaptiveIconDrawable) {
                        Drawable bitmap = BaseGameUtil.drawableToBitmapDrawable(context, drawable);
                        view.setBackground(bitmap);
                    } else {
                        view.setBackground(drawable);
                    }
                }
            });
    }

    public static void loadUrl(Context context, String url, int placeHolder, ImageView img) {
        // Null or empty URLs load nothing. endsWith is case-sensitive, so only a lowercase ".gif"
        // ending selects loadImage, and "a.GIF" goes to loadBitmap.
        if (!TextUtils.isEmpty(url)) {
            if (url.endsWith(".gif")) {
                loadImage(context, url, placeHolder, img);
            } else {
                loadBitmap(context, url, placeHolder, img);
            }
        }
    }
}
