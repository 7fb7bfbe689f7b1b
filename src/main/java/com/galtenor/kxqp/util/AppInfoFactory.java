package com.galtenor.kxqp.util;

import android.content.Context;

import com.app.core.IconCacheHelper;
import com.app.main.AppInfo;
import com.galtenor.kxqp.ui.InitialData;

/**
 * AppInfo 工厂类
 */
public class AppInfoFactory {

    /**
     * 获取或创建 AppInfo 对象
     * <p>
     * 优先从 InitialData 中查找，如果不存在则创建新的 AppInfo 对象。
     * </p>
     *
     * @param context 上下文
     * @param uid     用户空间索引
     * @param pkg     应用包名
     * @return AppInfo 对象
     */
    public static AppInfo getOrCreateAppInfo(Context context, int uid, String pkg) {
        // Prefers the entry already known to InitialData. Otherwise it builds a fresh object from
        // the package path and icon cache path on every call.
        AppInfo apps = InitialData.getInstance(context).findAppByPackage(-1, uid, pkg, false);
        if (apps == null) {
            apps = new AppInfo(context);
            apps.setUid(uid);
            apps.setPath(CommonDataUtil.getPkgPath(context, pkg));
            apps.setAppPackageName(pkg);
            String path = IconCacheHelper.getIconCachePath(context, pkg);
            apps.setIconPath(path);
        }
        return apps;
    }

}
