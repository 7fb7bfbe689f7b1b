/*
 * Keeps a static in-memory list of installed apps that is built on an IO thread, sorted by pinyin
 * letter and flagged with first and last markers for each letter group. preCache queues callbacks
 * under the callbacks lock while the list is empty and starts at most one buildCache at a time.
 * buildCache notifies the queued callbacks and clears the queue when it finishes; once the list is
 * filled, later callbacks run at once. The package receiver turns install and full-removal
 * broadcasts into an add to or removal from the list, re-marks the groups, then sends an
 * app-internal broadcast so the add-game screen can refresh. findEntry and selectEntries work on
 * any list passed in, returning the first package match or preset copies of the top packages.
 */
package com.galtenor.kxqp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.core.IconCacheUtil;
import com.app.core.PinyinHelper;
import com.app.main.AppInfo2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * AppCacheManager - 应用缓存管理器
 * 功能包括：
 * 1. 应用列表缓存
 * 2. 应用信息加载与排序（拼音排序）
 * 3. 应用分组标记（首字母分组）
 * 4. Top应用选择（热门应用）
 */
public class AppCacheManager {
    private static final String TAG = "AddDataBuildUtil";
    /**
     * True while a build is scheduled and not yet finished; it is read and written under the
     * callbacks lock, so many early callers still start only one build.
     */
    private static boolean loading;

    // 应用缓存列表
    private static final List<AppInfo2> packageCache = new ArrayList<>();
    // 缓存回调列表
    private static final List<BaseCallback> callbacks = new ArrayList<>();

    // 应用安装/卸载广播接收器
    private static final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored, and so are actions other than the two registered below.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            boolean isInstall = Intent.ACTION_PACKAGE_ADDED.equals(action);
            // FULLY_REMOVED is not sent when a package is replaced by an update, so an update
            // never removes the app from the cache.
            boolean isUninstall = Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action);
            if (!isInstall && !isUninstall) {
                return;
            } else {
                Uri data = intent.getData();
                if (data != null) {
                    // For package: URIs the scheme-specific part is the package name.
                    String pkg = data.getSchemeSpecificPart();
                    LogUtil.logInfo(TAG, "onReceive: pkg = " + pkg);
                    if (!TextUtils.isEmpty(pkg)) {
                        // loadAndUpdatePackage first makes sure the full cache exists, then
                        // applies this single change and finally triggers the view refresh.
                        loadAndUpdatePackage(context, pkg, isInstall, () -> sendUpdateBroadcast(context));
                    }
                }
            }
        }

        /**
         * 发送广播更新添加游戏界面
         */
        private static void sendUpdateBroadcast(Context context) {
            sendUpdateViewBroadcast(context);
        }
    };

    /**
     * 应用缓存回调的公共父接口
     */
    public interface BaseCallback {
    }

    /**
     * 获取应用列表回调
     */
    public interface PackageListCallback extends BaseCallback {
        /**
         * 获取应用列表成功回调
         *
         * @param list 获取完成的应用列表
         */
        void onFinish(List<AppInfo2> list);
    }

    /**
     * 缓存更新完成回调
     */
    private interface DoneCallback extends BaseCallback {
        /**
         * 缓存更新完成回调
         */
        void onFinish();
    }

    /**
     * 获取应用信息列表完成回调
     */
    private interface SortedListCallback extends BaseCallback {
        /**
         * 获取应用信息列表完成回调
         *
         * @param list 获取完成的应用信息列表
         */
        void onFinish(List<AppInfo2> list);
    }

    // ==================== 缓存管理 ====================

    /**
     * 注册应用安装/卸载 广播
     *
     * @param context 上下文
     */
    public static void registerPackageReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package");
        context.registerReceiver(packageReceiver, intentFilter);
    }

    /**
     * 注册应用安装/卸载广播并预加载应用缓存
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        registerPackageReceiver(context);
        // The null callback is queued but skipped by notifyCallback, so this call only starts the
        // build.
        preCache(context, null);
    }

    /**
     * 刷新添加游戏列表界面
     */
    private static void sendUpdateViewBroadcast(Context context) {
        LogUtil.logInfo(TAG, "sendBroadcastForAddGameUpdateView: ");
        // The action is the app's package name plus .add_game_update_view, and setPackage limits
        // delivery to this app.
        Intent intent = new Intent(context.getPackageName() + ".add_game_update_view");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 加载并更新应用缓存信息
     *
     * @param context  上下文
     * @param pkg      应用包名
     * @param isInstall 应用是否安装
     * @param callback 更新完成回调
     */
    private static void loadAndUpdatePackage(Context context, String pkg, boolean isInstall, @NonNull DoneCallback callback) {
        // When the cache is still building, this change waits in the callback queue until
        // buildCache notifies it.
        preCache(context, (SortedListCallback) list -> postUpdate(isInstall, pkg, context, callback, list));
    }

    /**
     * 提交应用缓存更新
     */
    private static void postUpdate(boolean isInstall, String pkg,
                                   Context context, DoneCallback callback, List<AppInfo2> list) {
        // The update runs on an IO thread because the SortedListCallback can run on the receiver's
        // thread when the cache is already ready, and updatePackageEntry loads app info.
        ThreadPoolManager.executeIo(() -> updatePackageEntry(isInstall, pkg, context, callback));
    }

    /**
     * 更新应用缓存信息，该方法将在IO线程执行，保证执行完成后应用缓存信息已经更新
     *
     * @param isInstall 应用是否安装
     * @param pkg       应用包名
     * @param context   上下文
     * @param callback  更新完成回调
     */
    private static void updatePackageEntry(boolean isInstall, String pkg,
                                           Context context, DoneCallback callback) {
        // Locking packageCache orders this update with the copy made for PackageListCallback.
        synchronized (packageCache) {
            if (isInstall) {
                // A package already in the cache is left alone and callback is not called, so
                // duplicates send no refresh broadcast.
                if (findEntry(packageCache, pkg) != null) {
                    return;
                }
                // If the app info can't be read, the cache stays unchanged but the callback still
                // fires.
                ApplicationInfo info = AppUtil.getApplicationInfo(context, pkg);
                if (info != null) {
                    String label = info.loadLabel(context.getPackageManager()).toString();
                    AppInfo2 entry = new AppInfo2(pkg, label, null,
                            IconCacheUtil.getIconCachePath(context, pkg),
                            PinyinHelper.getInstance().createSort(label)
                    );
                    packageCache.add(entry);
                    // The list is re-sorted and re-flagged after every add, because an appended
                    // entry would otherwise sit out of letter order with stale group flags.
                    markGroupHeaders(packageCache);
                }
            } else {
                AppInfo2 entry = findEntry(packageCache, pkg);
                if (entry != null) {
                    packageCache.remove(entry);
                    // Removal also re-marks the list, since the removed entry may have carried its
                    // group's first or last flag.
                    markGroupHeaders(packageCache);
                }
            }
            callback.onFinish();
        }
    }

    /**
     * 回调应用信息加载完成回调
     *
     * @param callback 应用信息加载完成回调
     */
    private static void notifyCallback(BaseCallback callback) {
        if (callback == null) {
            return;
        }
        // The callback type decides what it receives: DoneCallback gets nothing,
        // SortedListCallback the live cache list, and PackageListCallback a copy taken under the
        // lock, so changes made by the caller don't reach the cache.
        if (callback instanceof DoneCallback) {
            ((DoneCallback) callback).onFinish();
        } else if (callback instanceof SortedListCallback) {
            ((SortedListCallback) callback).onFinish(packageCache);
        } else if (callback instanceof PackageListCallback) {
            List<AppInfo2> copy;
            synchronized (packageCache) {
                copy = new ArrayList<>(packageCache);
            }
            ((PackageListCallback) callback).onFinish(copy);
        }
    }

    /**
     * 预缓存应用信息表
     *
     * @param callback 获取应用信息回调(可为null)
     */
    public static void preCache(Context context, @Nullable BaseCallback callback) {
        LogUtil.logInfo(TAG, "preCache: callback = " + callback);
        // 同步应用缓存信息，如果应用缓存信息未初始化完成则将回调加入队列，等待应用缓存信息加载完成
        // 如果应用缓存信息已初始化完成则直接执行回调
        synchronized (callbacks) {
            // Ready means a non-empty list; once it is, the callback runs directly on the calling
            // thread without being queued.
            if (isCacheReady()) {
                notifyCallback(callback);
                return;
            }
            // The callback, null included, is queued before the loading check, so calls arriving
            // during a build are served by that build.
            callbacks.add(callback);
            if (loading) {
                return;
            }
            // Only the first caller that finds the cache empty and no build running gets here and
            // schedules the build.
            loading = true;
        }
        // 同步应用缓存，保证在IO线程中完成应用缓存信息加载
        synchronized (packageCache) {
            ThreadPoolManager.executeIo(() -> buildCache(context));
        }
    }

    /**
     * 建立应用缓存信息表，保证在IO线程中执行
     *
     * @param context 上下文
     */
    private static void buildCache(Context context) {
        // The new list is loaded, sorted and flagged before packageCache is replaced, so the
        // clear-and-add step itself is short.
        List<AppInfo2> list = loadAppEntries(context);
        markGroupHeaders(list);
        packageCache.clear();
        packageCache.addAll(list);

        // 同步应用缓存信息，保证此时应用缓存信息已经全部加载完成
        // 通知所有等待中的回调
        synchronized (callbacks) {
            // The list is already filled when this lock is taken, so a concurrent preCache either
            // sees a ready cache or is already in this queue.
            for (BaseCallback callback : callbacks) {
                notifyCallback(callback);
            }
            callbacks.clear();
            // Reset together with the queue so that a later empty cache can start a new build.
            loading = false;
        }
        LogUtil.logInfo(TAG, "preCache: end");
    }

    /**
     * 获取应用信息列表，保证在IO线程中使用
     *
     * @param context 上下文
     */
    public static List<AppInfo2> loadAppEntries(Context context) {
        List<AppInfo2> apps = new ArrayList<>();
        // Each app's label is loaded and turned into a pinyin sort key, which is why the method is
        // meant to run on an IO thread.
        List<ApplicationInfo> infoList = AppUtil.getRunTimeLocalApplicationInfoList(context);
        PackageManager manager = context.getPackageManager();
        PinyinHelper pinyinManager = PinyinHelper.getInstance();
        for (ApplicationInfo info : infoList) {
            String pkg = info.packageName;
            String label = info.loadLabel(manager).toString();
            apps.add(new AppInfo2(pkg, label, null,
                    IconCacheUtil.getIconCachePath(context, pkg),
                    pinyinManager.createSort(label)
            ));
        }
        return apps;
    }

    /**
     * 对应用信息表进行排序，保证在IO线程中使用
     *
     * @param apps 应用信息表
     */
    public static void sortEntries(List<AppInfo2> apps) {
        Collections.sort(apps, (o1, o2) -> compareEntries(o1, o2));
    }

    /**
     * 比较两个应用信息
     */
    private static int compareEntries(AppInfo2 info1, AppInfo2 info2) {
        // Entries under # sort after every letter, and two # entries compare equal. Example: B
        // against # gives -1, so B comes first, while A against B uses String.compareTo;
        // Collections.sort is stable, so equal letters keep their input order.
        if ("#".equals(info1.getSort().getSortLetter()) && "#".equals(info2.getSort().getSortLetter())) {
            return 0;
        } else if ("#".equals(info2.getSort().getSortLetter())) {
            return -1;
        } else if ("#".equals(info1.getSort().getSortLetter())) {
            return 1;
        } else {
            return info1.getSort().getSortLetter().compareTo(info2.getSort().getSortLetter());
        }
    }

    /**
     * 给应用信息列表打上首尾标识，保证在IO线程中使用
     *
     * @param apps 应用信息表
     */
    public static void markGroupHeaders(List<AppInfo2> apps) {
        // The list is sorted in place first. Example: A, A, B sets first on the first A and on B,
        // and last on the second A and on B. A group with one entry gets both flags. Flags from
        // earlier passes are cleared first.
        sortEntries(apps);
        String lastHeader = null;
        AppInfo2 lastApp = null;
        for (AppInfo2 app : apps) {
            AppInfo2.AppSort sort = app.getSort();
            String sortLetter = sort.getSortLetter();
            sort.setFirst(false);
            sort.setLast(false);

            if (!sortLetter.equals(lastHeader)) {
                // 标记每一个首字母分组中的第一个元素
                sort.setFirst(true);
                if (lastApp != null) {
                    lastApp.getSort().setLast(true);
                }
                // 存储当前的Header
                lastHeader = sortLetter;
            }
            lastApp = app;
        }
        // This closes the final group; on an empty list no flag is set.
        if (lastApp != null) {
            lastApp.getSort().setLast(true);
        }
    }

    /**
     * 预置Top应用，保证在IO线程中使用
     *
     * @param context 上下文
     * @param list    应用信息表
     */
    public static List<AppInfo2> selectEntries(Context context, List<AppInfo2> list) {
        List<AppInfo2> tmp = new ArrayList<>();
        // Top packages are chosen by AppUtil from the list's package names and kept in the order
        // it returns; names with no matching entry are skipped.
        List<String> pkgs = ListUtil.mapItems(list, AppInfo2::getPkg);
        List<String> topPackages = AppUtil.getTopPackagesInList(context, pkgs);
        for (String pkg : topPackages) {
            // 找到包名对应的应用则加入预置列表
            AppInfo2 entry = findEntry(list, pkg);
            if (entry != null) {
                // The result of toPreset is added, not the entry from the list itself.
                AppInfo2 preset = entry.toPreset();
                tmp.add(preset);
            }
        }
        return tmp;
    }

    /**
     * 查找应用信息
     *
     * @param list 应用信息列表
     * @param pkg  应用包名
     */
    public static AppInfo2 findEntry(List<AppInfo2> list, String pkg) {
        // A null or empty package name returns null without scanning the list.
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        return ListUtil.findFirst(list, info -> matchPackage(pkg, info));
    }

    /**
     * 检查应用信息是否匹配指定包名
     *
     * @param pkg  包名
     * @param info 包名对应的应用信息
     */
    private static boolean matchPackage(String pkg, AppInfo2 info) {
        return pkg.equals(info.getPkg());
    }

    /**
     * 判断应用信息缓存是否初始化完成
     *
     * @return 如果应用信息缓存已完成则返回true，否则返回false
     */
    public static boolean isCacheReady() {
        // An empty list counts as not ready, whether it was never built or was built with no apps.
        return !packageCache.isEmpty();
    }
}
