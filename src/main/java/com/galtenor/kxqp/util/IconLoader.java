/*
 * Turns an icon path or key into a Drawable, or shows it in an ImageView. Keys in customPackages
 * name bundled drawables and are resolved directly. Other paths are decoded from disk by loadIcon,
 * or handed to Glide as an AppIcon model by showIcon and showIconSimple. The showIconFrom methods
 * adapt a path, an AppInfo or an AppInfo2 into an IconRequest, whose getPathKey maps a null path
 * to an empty string through RequestPaths.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.manager.AppInfo;
import app.manager.AppInfo2;

import com.galtenor.kxqp.top.R;

import com.galtenor.kxqp.util.DensityUtil;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.galtenor.kxqp.util.glide.app.AppIcon;

/**
 * @description 图标加载的各种工具方法
 */
public class IconLoader {

    /**
     * Fixed list of icon keys served from app resources instead of files; matching is exact string
     * equality.
     */
    public static final List<String> customPackages = Arrays.asList("custom_photo", "custom_edit", "custom_game", "custom_calendar");

    /**
     * 加载已安装应用的图标
     */
    public static Drawable loadInstalledIcon(Context context, String packageName) {
        // Returns null when the package info is missing or when loading the icon throws anything,
        // including an Error.
        PackageInfo info = PackageUtil.getPackageInfo(context, packageName);
        Drawable drawable = null;
        if (info != null) {
            try {
                drawable = info.applicationInfo.loadIcon(context.getPackageManager());
            } catch (Error e) {
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return drawable;
    }


    /**
     * 加载图标
     *
     * @param iconPath    图标路径或者除此以外的策略
     * @param packageName 包名
     * @return 图标
     */
    public static Drawable loadIcon(Context context, String iconPath, String packageName) {
        // Order of attempts: a custom key, then an existing file that decodes to a bitmap, then
        // the installed app's icon; a file that fails to decode falls through.
        if (isCustomPackage(iconPath)) {
            return loadCustomIcon(context, iconPath);
        } else {
            File file = new File(iconPath);
            if (file.exists()) {
                // decodeFile returns null for unreadable or non-image files, which sends control
                // on to the package fallback.
                Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
                if (bitmap != null) {
                    return new BitmapDrawable(context.getResources(), bitmap);
                }
            }
        }

        //从包名中加载
        return loadInstalledIcon(context, packageName);
    }

    /** A custom key names one of the app's own drawables. */
    private static Drawable loadCustomIcon(Context context, String name) {
        // DensityUtil.getIdentifier supplies the resource id for the name as a drawable.
        return context.getResources().getDrawable(DensityUtil.getIdentifier(context, name, "drawable"));
    }

    /**
     * 是否自定义包名
     *
     * @param packageName 包名
     */
    public static boolean isCustomPackage(String packageName) {
        return customPackages.contains(packageName);
    }

    public static boolean isRecycledBitmap(Drawable drawable) {
        // True only for a BitmapDrawable whose bitmap is present and recycled; any other drawable
        // type gives false.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            return bitmap != null && bitmap.isRecycled();
        }
        return false;
    }

    /**
     * Describes one icon to show: getPath is the raw, possibly null path, and getPathKey is the
     * non-null key that showIcon actually uses.
     */
    public interface IconRequest {
        @NonNull
        String getPathKey();

        String getPackageName();

        @NonNull
        ImageView getTargetView();

        @Nullable
        String getPath();
    }

    public static void showIcon(Context context, IconRequest request) {
        String icon = request.getPathKey();
        ImageView iv = request.getTargetView();
        // Custom keys are set synchronously and bypass Glide.
        if (IconLoader.isCustomPackage(icon)) {
            iv.setImageDrawable(loadCustomIcon(context, icon));
        } else {
            // The AppIcon model carries both the package name and the path to Glide; default_icon
            // is shown while loading and on failure.
            AppIcon iconWrapper = new AppIcon(request.getPackageName(), icon);
            RequestBuilder<Drawable> imageRequest = Glide.with(context)
                    .load(iconWrapper);
            final int iconRes = R.drawable.default_icon;
            imageRequest.placeholder(iconRes).error(iconRes).into(iv);
        }
    }

    public static void showIconFromPath(Context context, String path, String packageName, ImageView imageView) {
        // getPathKey calls getPath on this same request through RequestPaths, so the key is the
        // given path, or an empty string when it is null.
        IconLoader.showIcon(context, new IconRequest() {
            @Override
            public String getPathKey() {
                return RequestPaths.getPathOrEmpty(this);
            }


            @Override
            @Nullable
            public String getPath() {
                return path;
            }

            @Override
            @NonNull
            public ImageView getTargetView() {
                return imageView;
            }

            @Override
            public String getPackageName() {
                return packageName;
            }
        });
    }

    /**
     * Reads the path from info.getIconPathValue and the package name from info each time showIcon
     * calls a getter.
     */
    public static void showIconFromApp(Context ctx, AppInfo info, ImageView iv) {
        IconLoader.showIcon(ctx, new IconRequest() {
            @Override
            public String getPathKey() {
                return RequestPaths.getPathOrEmpty(this);
            }

            @Override
            public String getPackageName() {
                return info.getPackageName();
            }

            @Override
            @NonNull
            public ImageView getTargetView() {
                return iv;
            }

            @Override
            @Nullable
            public String getPath() {
                return info.getIconPathValue();
            }
        });
    }

    /**
     * Same adapter over AppInfo2 fields, read when showIcon calls the getters.
     */
    public static void showIconFromInfo(Context ctx, AppInfo2 info, ImageView iv) {
        IconLoader.showIcon(ctx, new IconRequest() {
            @Override
            public String getPathKey() {
                return RequestPaths.getPathOrEmpty(this);
            }

            @Override
            public String getPackageName() {
                return info.packageName;
            }

            @Override
            @NonNull
            public ImageView getTargetView() {
                return iv;
            }

            @Override
            public String getPath() {
                return info.iconSavePath;
            }
        });
    }

    /**
     * Same as showIcon but sets no placeholder; default_icon is used only if the load fails.
     */
    public static void showIconSimple(Context context, IconRequest request) {
        String icon = request.getPathKey();
        ImageView iv = request.getTargetView();
        if (IconLoader.isCustomPackage(icon)) {
            iv.setImageDrawable(loadCustomIcon(context, icon));
        } else {
            AppIcon iconWrapper = new AppIcon(request.getPackageName(), icon);
            Glide.with(context).load(iconWrapper).error(R.drawable.default_icon).into(iv);
        }
    }

    /**
     * AppInfo2 adapter for the placeholder-free path.
     */
    public static void showIconFromInfoSimple(Context ctx, AppInfo2 info, ImageView iv) {
        IconLoader.showIconSimple(ctx, new IconRequest() {

            @Override
            public String getPathKey() {
                return RequestPaths.getPathOrEmpty(this);
            }

            @Override
            public String getPackageName() {
                return info.packageName;
            }

            @Override
            @NonNull
            public ImageView getTargetView() {
                return iv;
            }

            @Override
            public String getPath() {
                return info.iconSavePath;
            }
        });
    }
}
