/*
 * Glide model loader that turns an AppIcon into an InputStream over a cached icon file.
 * buildLoadData fixes the icon's cache path and uses it as the Glide key. The anonymous fetcher
 * rewrites that file from the package manager when the package's update time differs from the
 * file's timestamp, then streams it. It holds the open stream until Glide calls cleanup or cancel.
 */
package com.galtenor.kxqp.util.glide.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.galtenor.kxqp.util.AppUtil;
import com.platform.core.IconCacheUtil;
import com.galtenor.kxqp.provider.AppContextHolder;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @Description: app图标通用加载类
 */
public class AppIconModelLoader implements ModelLoader<AppIcon, InputStream> {
    @Override
    public LoadData<InputStream> buildLoadData(final AppIcon icon, int width,
                                               int height, Options options) {
        // Writes the derived path back into the icon, so the fetcher below and later calls read
        // the same path without recomputing it.
        Context context = AppContextHolder.getGlobalApplicationContext();
        String cachePath = icon.getPath();
        if (TextUtils.isEmpty(cachePath)) {
            cachePath = IconCacheUtil.getIconCachePath(context, icon.getPkg());
            icon.setPath(cachePath);
        }
        // The path alone is the key, so Glide's caches treat AppIcons with the same path as one
        // image.
        Key key = new ObjectKey(cachePath);
        return new ModelLoader.LoadData<>(key, new DataFetcher<InputStream>() {

            private InputStream inputStream;

            @Override
            public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
                File drawableFile = new File(icon.getPath());
                try {
                    PackageInfo pi = AppUtil.getPackageInfo(context, icon.getPkg());
                    if (pi != null) {
                        //取秒级精度的更新时间，与图标文件的修改时间比较以判定是否需要更新
                        long currentTime = pi.lastUpdateTime / 1000 * 1000;
                        if (currentTime != drawableFile.lastModified()) {
                            // Creates the cache directory before writing, so the file can be
                            // created in it.
                            drawableFile.getParentFile().mkdirs();
                            Drawable drawable = pi.applicationInfo.loadIcon(context.getPackageManager());
                            //保存到文件
                            DrawableEncoder.saveToFile(drawable, drawableFile);
                            //设置drawable最后修改时间
                            drawableFile.setLastModified(currentTime);
                        }
                    }
                    // Also reached when the package is not found: an existing cache file is served
                    // unchanged, and a missing one throws here and ends in onLoadFailed.
                    inputStream = new FileInputStream(drawableFile);
                    callback.onDataReady(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onLoadFailed(e);
                }
            }

            @Override
            public void cleanup() {
                // Null when loadData failed before opening the file or never ran.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void cancel() {
                // loadData has no cancellation check, so cancel only closes a stream that is
                // already open.
                cleanup();
            }

            @Override
            public Class<InputStream> getDataClass() {
                return InputStream.class;
            }

            @Override
            public DataSource getDataSource() {
                // LOCAL tells Glide the data came from the device, not the network.
                return DataSource.LOCAL;
            }
        });
    }

    @Override
    public boolean handles(AppIcon appIcon) {
        return true;
    }

    /**
     * The default factory for {@link AppIconModelLoader}s.
     */
    public static class AppIconLoaderFactory implements ModelLoaderFactory<AppIcon, InputStream> {

        @Override
        public ModelLoader<AppIcon, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // The loader keeps no state, so a fresh one per build is enough and teardown has
            // nothing to release.
            return new AppIconModelLoader();
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }


}
