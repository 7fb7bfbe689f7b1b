/*
 * Keeps an in-memory list of installed apps that pass AppFilter and hands it to callbacks.
 * preCache does one of three things: it answers at once when the list is non-empty, parks the
 * callback in callbackQueue while a load is running, or starts refreshCacheAsync on AsyncExecutor.
 * refreshCacheAsync refills the list and drains the queue under the same lock. A package receiver
 * registered by initCache replaces single entries after an install or a full removal, then
 * broadcasts an in-app update action. Callers can also sort the list into letter groups and pick
 * up to ten recommended apps.
 */
package com.galtenor.kxqp.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import cache.ContextKeyedCache
import com.galtenor.kxqp.datastore.DataStore
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import app.manager.AppInfo2 as AppInfoItem
import app.util.text.registerReceiverCompat

/**
 * 缓存可添加的应用列表，并监听应用的安装与卸载
 */
object AddDataBuildUtil : ContextKeyedCache<Context, String>() {
    /**
     * Waiting callbacks; refreshCacheAsync drains them with consumeAll while cachedAppInfos is
     * locked.
     */
    private val callbackQueue = CallbackQueue<Callback>()
    /**
     * Doubles as the lock for the cache and the queue decision. Empty means not loaded.
     */
    private val cachedAppInfos = mutableListOf<AppInfoItem>()

    interface Callback

    /**
     * 回调列表，加载完成后回调
     */
    private fun interface ListCallback : Callback {
        fun onLoaded(allAppInfoList: List<AppInfoItem>)
    }

    /**
     * 加载完成后回调，无返回值
     */
    private fun interface FinishCallback : Callback {
        fun onFinish()
    }

    /**
     * 回调游戏列表
     */
    fun interface AppListCallback : Callback {
        fun onLoaded(allAppInfoList: List<AppInfoItem>)
    }

    @JvmStatic
    fun initCache(context: Context) {
        registerPackageReceiver(context)
        // Preloads when CacheGate is open or the add screen was entered within two days. abs makes
        // a stored time up to two days in the future count as recent too.
        if (CacheGate.isOpen(context) || abs(System.currentTimeMillis() - DataStore.getLastEnterAddTime().get()) <= TimeUnit.DAYS.toMillis(2)) {
            preCache(context, null)
        }
    }

    /**
     * 按首字母排序，并标记每组的第一个和最后一个
     */
    fun sortAndMarkGroups(allAppInfoList: MutableList<AppInfoItem>): List<AppInfoItem> {
        sortAppInfoList(allAppInfoList)
        // Clears old marks so flags from an earlier call on the same items cannot survive.
        allAppInfoList.forEach {
            it.getSort().setFirst(false)
            it.getSort().setLast(false)
        }
        var lastLetter: String? = null
        var lastItem: AppInfoItem? = null
        // For letters A, A, B, #: the first A gets first. B gets first and closes the A group by
        // marking the second A as last. # gets first.
        allAppInfoList.forEach {
            val flags = it.getSort()
            val currentLetter = flags.getSortLetter()
            if (currentLetter != lastLetter) {
                flags.setFirst(true)
                lastItem?.getSort()?.setLast(true)
                lastLetter = currentLetter
            }
            lastItem = it
        }
        // Closes the final group. An empty list leaves lastItem null, so nothing is marked.
        lastItem?.getSort()?.setLast(true)
        return allAppInfoList
    }

    /**
     * 初始化用户推荐列表
     */
    fun getRecommendedApps(context: Context, allAppInfoList: List<AppInfoItem>): List<AppInfoItem> {
        val recommended = RecommendListUtil.getRecommendPackages(context)
        val allPackages = allAppInfoList.map { item -> item.packageName }.toSet()
        // Recommended packages come first, then installed ones, cut to ten before lookup.
        // Recommended names missing from allAppInfoList are dropped by mapNotNull, which can leave
        // fewer than ten items.
        return (recommended + allPackages).take(10).mapNotNull { packageName ->
            allAppInfoList.find { it.packageName == packageName }?.withIcon()
        }
    }

    fun preCache(context: Context, callback: Callback?) {
        // 已在加载时只登记回调，等待加载完成
        val needStartLoad = synchronized(cachedAppInfos) {
            when {
                isCacheReady() -> false.also { dispatchCallback(callback) }
                callbackQueue.enqueue(callback) -> false
                else -> true
            }
        }

        if (needStartLoad) {
            // The slow load runs outside the lock on AsyncExecutor.
            AsyncExecutor.execute {
                refreshCacheAsync(context)
            }
        }
    }

    /**
     * A load whose filtered result is empty also counts as not ready, so the next preCache starts
     * another load.
     */
    fun isCacheReady(): Boolean = cachedAppInfos.isNotEmpty()

    private fun applyPackageChange(
        context: Context,
        packageName: String,
        shouldAdd: Boolean,
        callback: FinishCallback
    ) {
        // Waits for the full list first, so one added entry cannot make an unloaded cache look
        // ready.
        preCache(context, ListCallback { allAppInfoList ->
            onCacheLoaded(shouldAdd, context, packageName, callback, allAppInfoList)
        })
    }

    private fun onCacheLoaded(
        shouldAdd: Boolean,
        context: Context,
        packageName: String,
        callback: FinishCallback,
        allAppInfoList: List<AppInfoItem>
    ) {
        // Ignores the passed list and moves to the executor, because ListCallback can be invoked
        // inside refreshCacheAsync's locked block.
        AsyncExecutor.execute {
            updateCachedAppInfo(shouldAdd, context, packageName, callback)
        }
    }

    private fun updateCachedAppInfo(
        shouldAdd: Boolean,
        context: Context,
        packageName: String,
        callback: FinishCallback
    ) {
        // A removal, or an install that AppFilter rejects, leaves this null, so the old entry is
        // only removed.
        val singleAppInfo: AppInfoItem? = if (shouldAdd) {
            val applicationInfo = PackageUtil.getApplicationInfo(context, packageName)
            if (applicationInfo != null && AppFilter.accept(context, applicationInfo)) {
                AppInfoItem.fromApplicationInfo(
                    context,
                    applicationInfo
                )
            } else {
                null
            }
        } else null

        synchronized(cachedAppInfos) {
            // Removing null when nothing matches is a no-op. Remove-then-add keeps at most one
            // entry per package on reinstall.
            cachedAppInfos.remove(cachedAppInfos.firstOrNull { it.packageName == packageName })
            singleAppInfo?.let { cachedAppInfos.add(it) }
            callback.onFinish()
        }
    }

    private fun refreshCacheAsync(context: Context) {
        val allAppInfoList = loadInstalledAppInfos(context)
        DataStore.getLowApiSupportInfoList().clear()
        synchronized(cachedAppInfos) {
            cachedAppInfos.clear()
            cachedAppInfos.addAll(allAppInfoList)
            // Every queued callback runs while the lock is held.
            callbackQueue.consumeAll(::notifyCallback)
        }
    }

    private fun loadInstalledAppInfos(context: Context) = AppUtil.getAllApplicationInfos(context)
        .filter { applicationInfo -> AppFilter.accept(context, applicationInfo) }
        .map { applicationInfo -> AppInfoItem.fromApplicationInfo(context, applicationInfo) }

    private fun notifyCallback(callback: Callback) {
        dispatchCallback(callback)
    }

    /**
     * ListCallback sees the live list. AppListCallback gets a mutable copy, which callers may sort
     * through sortAndMarkGroups without touching the cache. Any other Callback is ignored.
     */
    private fun dispatchCallback(callback: Callback?) {
        when (callback) {
            null -> Unit
            is FinishCallback -> callback.onFinish()
            is ListCallback -> callback.onLoaded(cachedAppInfos)
            is AppListCallback -> callback.onLoaded(cachedAppInfos.toMutableList())
        }
    }

    private fun registerPackageReceiver(context: Context) {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED)
            addDataScheme("package")
        }
        // Registered on the application context, so the receiver is not bound to an activity's
        // lifetime.
        registerReceiverCompat(context.applicationContext, packageChangeReceiver, filter)
    }

    /**
     * 应用安装或卸载后更新缓存，并通知界面刷新
     */
    private val packageChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (Intent.ACTION_PACKAGE_ADDED != action && Intent.ACTION_PACKAGE_FULLY_REMOVED != action) {
                return
            }

            val packageName = intent.data?.schemeSpecificPart
            if (TextUtils.isEmpty(packageName)) {
                return
            }

            // isEmpty has already excluded null; the elvis only narrows the type.
            val safePackageName = packageName ?: return
            // Drops the ContextKeyedCache entry for this package before the list is updated.
            this@AddDataBuildUtil.invalidate(context, safePackageName)
            this@AddDataBuildUtil.applyPackageChange(
                context,
                safePackageName,
                Intent.ACTION_PACKAGE_ADDED == action
            ) {
                // Runs after the list changed, inside its lock.
                sendGameUpdateBroadcast(context)
            }
        }
    }

    private fun sendGameUpdateBroadcast(context: Context) {
        val intent = Intent().apply { action = context.packageName + ".add_game_update_view" }
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(context.packageName)
        context.sendBroadcast(intent)
    }

    private fun sortAppInfoList(allAppInfoList: MutableList<AppInfoItem>) {
        // "#" sorts after every letter: comparing "#" with "B" gives 1. Two "#" items compare
        // equal and keep their order, since sortWith is stable. Other letters use
        // String.compareTo, which compares character codes.
        allAppInfoList.sortWith(::compareAppInfos)
    }

    // "#" 分组排在最后
    private fun compareAppInfos(o1: AppInfoItem, o2: AppInfoItem): Int = when {
        "#" == o1.getSort().getSortLetter() && "#" == o2.getSort().getSortLetter() -> 0
        "#" == o2.getSort().getSortLetter() -> -1
        "#" == o1.getSort().getSortLetter() -> 1
        else -> o1.getSort().getSortLetter().compareTo(o2.getSort().getSortLetter())
    }
}
