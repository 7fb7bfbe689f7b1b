package com.galtenor.kxqp.util;

import android.content.Context;

import app.downloaded.AppListManager;
import app.manager.AppInfo;

/**
 * AppInfo 工厂类
 */
public class AppInfoFactory {

    /**
     * 获取或创建 AppInfo 对象
     * <p>
     * 优先从应用列表中查找，如果不存在则创建新的 AppInfo 对象。
     * </p>
     *
     * @param context 上下文
     * @param uid     用户空间索引
     * @param pkg     应用包名
     * @return AppInfo 对象
     */
    public static AppInfo getOrCreateAppInfo(Context context, int uid, String pkg) {
        // Prefers the entry already in the app list. Otherwise it builds a fresh object from
        // the package path and icon cache path on every call.
        AppInfo appInfo = AppListManager.getInstance(context).findAppInGroup(uid, pkg, false);
        if (appInfo == null) {
            appInfo = new AppInfo();
            appInfo.setUid(uid);
            appInfo.setPath(CommonDataUtil.getInstalledApkPath(context, pkg));
            appInfo.setPackageName(pkg);
            appInfo.setIconPath(InitHelper.getIconCachePath(context, pkg));
        }
        return appInfo;
    }

}
