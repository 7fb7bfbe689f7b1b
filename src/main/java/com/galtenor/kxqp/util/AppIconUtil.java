/*
 * Resolves an app icon from one of three sources and puts it on a view: a reserved custom name, an
 * image file at the given path, or the icon of the installed package. The three show methods wrap
 * their arguments in an IconRequest and pass it to loadIntoView. loadIntoView sends reserved names
 * to a direct drawable lookup and everything else to the Glide loader. getDrawableWithFallback and
 * setIconBackground resolve the same sources synchronously for background drawables.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.main.AppInfo;
import com.app.core.main.AppRecord;
import com.app.core.res.AppResources;
import com.galtenor.kxqp.util.glide.GlideLoader;
import com.galtenor.kxqp.util.glide.model.AppIconModel;
import com.galtenor.kxqp.util.ResourceUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 应用图标处理工具类
 */
public class AppIconUtil {

  /**
   * Path values that name built-in custom icons instead of files; a path equal to one of these
   * skips file and package lookup. Arrays.asList gives a fixed-size list, so add or remove throws.
   */
  public static final List<String> customAppPackages = Arrays.asList(
      "custom_photo",
      "custom_edit",
      "custom_game",
      "custom_calendar"
  );

  /**
   * 图标请求参数接口
   */
  public interface IconRequest {

    /**
     * 获取图标路径 null表示无路径，使用包名加载
     */
    @Nullable
    String getIconPath();

    /**
     * 获取目标 ImageView 用于加载图标
     */
    @NonNull
    ImageView getTargetView();

    /**
     * 获取应用包名 当 iconPath 为空时用于获取应用图标
     */
    String getPackageName();

    /**
     * 获取路径，不为空安全化函数
     */
    @NonNull
    default String getPathOrEmpty() {
      // A null path becomes an empty string so it can go to isCustomApp and the icon model without
      // null checks; an empty path never matches a reserved name.
      String path = getIconPath();
      return path == null ? "" : path;
    }
  }

  public static boolean isCustomApp(String path) {
    return customAppPackages.contains(path);
  }

  /**
   * Loads the launcher icon through the package manager. The result is null when the package
   * lookup yields null or when loading throws anything, including Errors; the throwable is printed
   * and swallowed.
   */
  public static Drawable getAppIcon(Context context, String packageName) {
    PackageInfo packageInfo = AppUtil.getPackageInfo(context, packageName);
    if (packageInfo != null) {
      try {
        return packageInfo.applicationInfo.loadIcon(context.getPackageManager());
      } catch (Error e) {
        e.printStackTrace();
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Stops at the first source that gives a drawable: reserved name, then a file that decodes to a
   * bitmap, then the package icon. For example, an existing but corrupt file decodes to null and
   * falls through to the package icon; the result is null if that also fails.
   */
  public static Drawable getDrawableWithFallback(Context context, String path, String packageName) {
    if (isCustomApp(path)) {
      return ResourceUtil.getCustomDrawable(context, path);
    }

    // A null path becomes an empty File, which does not exist, so decodeFile is never reached with
    // null.
    File f = new File(path == null ? "" : path);
    if (f.exists()) {
      Bitmap bitmap = BitmapFactory.decodeFile(path);
      if (bitmap != null) {
        Drawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        return bitmapDrawable;
      }
    }

    return getAppIcon(context, packageName);
  }

  public static void loadIntoView(Context context, IconRequest request) {
    String path = request.getPathOrEmpty();
    ImageView targetView = request.getTargetView();

    if (AppIconUtil.isCustomApp(path)) {
      Drawable drawable = CustomIconUtil.getCustomIcon(context, path);
      targetView.setImageDrawable(drawable);
    } else {
      // The model carries both package name and path to the loader; the default icon shows while
      // loading and also when loading fails.
      AppIconModel cacheKey = new AppIconModel(request.getPackageName(), path);
      GlideLoader.with(context)
          .load(cacheKey)
          .placeholder(AppResources.DrawableIds.default_icon)
          .error(AppResources.DrawableIds.default_icon)
          .into(targetView);
    }
  }

  /**
   * 显示应用图标（使用 AppInfo 对象）
   *
   * @param context 上下文
   * @param app     应用信息
   * @param view    目标图标视图
   */
  public static void showAppIcon(Context context, AppInfo app, ImageView view) {
    loadIntoView(context, new IconRequest() {
      @Nullable
      @Override
      public String getIconPath() {
        return app.getIconPath();
      }

      @NonNull
      @Override
      public ImageView getTargetView() {
        return view;
      }

      @Override
      public String getPackageName() {
        return app.getAppPackageName();
      }
    });
  }

  /**
   * 显示应用图标（使用 AppRecord 记录）
   *
   * @param context 上下文
   * @param record  应用记录
   * @param view    目标图标视图
   */
  public static void showIconFromRecord(Context context, AppRecord record, ImageView view) {
    loadIntoView(context, new IconRequest() {
      @Nullable
      @Override
      public String getIconPath() {
        return record.getIconSavePath();
      }

      @NonNull
      @Override
      public ImageView getTargetView() {
        return view;
      }

      @Override
      public String getPackageName() {
        return record.getPkg();
      }
    });
  }

  /**
   * 显示应用图标（使用路径字符串）
   *
   * @param context     上下文
   * @param iconPath    图标路径
   * @param packageName 应用包名
   * @param view        目标图标视图
   */
  public static void showIconByPath(Context context, String iconPath, String packageName, ImageView view) {
    loadIntoView(context, new IconRequest() {
      @Nullable
      @Override
      public String getIconPath() {
        return iconPath;
      }

      @NonNull
      @Override
      public ImageView getTargetView() {
        return view;
      }

      @Override
      public String getPackageName() {
        return packageName;
      }
    });
  }

  /**
   * Unlike loadIntoView, the drawable is resolved on the calling thread, including file decoding,
   * and only then handed to the loader with the default icon as fallback.
   */
  public static void setIconBackground(Context context, String iconPath, String packageName, View view) {
    if (isCustomApp(iconPath)) {
      Drawable drawable = ResourceUtil.getCustomDrawable(context, iconPath);
      view.setBackground(drawable);
    } else {
      Drawable drawable = getDrawableWithFallback(context, iconPath, packageName);
      GlideUtil.loadBackground(context, drawable, AppResources.DrawableIds.default_icon, view);
    }
  }

  /**
   * True only for a BitmapDrawable whose bitmap exists and is recycled; any other drawable,
   * including null, returns false.
   */
  public static boolean isRecycledBitmap(Drawable drawable) {
    if (drawable instanceof BitmapDrawable) {
      Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
      if (bitmap != null && bitmap.isRecycled()) {
        return true;
      }
    }
    return false;
  }

}
