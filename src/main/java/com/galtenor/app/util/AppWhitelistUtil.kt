/*
 * Decides whether a package gets special handling by matching it against a cached package list,
 * and gates that on a GMS condition. The list is loaded lazily from DataStore on the first lookup,
 * with a built-in list used when the stored one is empty. An observer registered at that moment
 * reloads the cache when it fires. requestMicroGList fetches a new list from the server at most
 * once per two hours, and saves the list and the request time only when the response is
 * successful.
 */
package com.galtenor.app.util

import android.content.Context
import app.illustration.SettingsStore
import app.network.ApiClient
import callback.ValueConsumer
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.model.ResponseData
import common.PurchaseListUtils
import common.RxUtils
import holder.ValueHolder
import java.util.concurrent.TimeUnit

/**
 * 白名单应用管理工具类
 *
 * 统一管理包名白名单，判断包名是否需要特殊处理
 */
object AppWhitelistUtil {
    /**
     * 白名单缓存，DataStore 中的列表变化时刷新
     */
    private val microGListCache = lazy { ValueHolder<List<String>>(fetchMicroGList()).also { cache ->
        // 注册列表刷新
        DataStore.microGList().observe {
            // Re-runs fetchMicroGList, so a refreshed value that is empty also falls back to the
            // built-in list.
            refreshMicroGList(cache, { fetchMicroGList() })
        }
    }}
    /**
     * 从 DataStore 获取白名单，如果为空则使用默认值
     */
    private fun fetchMicroGList(): List<String> {
        // An empty stored list becomes null through takeIf, which is the case where the built-in
        // list below is meant to apply.
        val patches = DataStore.microGList().get()
        return PurchaseListUtils.orDefault(
            patches.takeIf { it.isNotEmpty() },
            listOf(
                "com.whatsapp",
                "com.android.chrome",
                "com.netease.newspike",
                "com.ss.android.ugc.trill",
                "com.wejoy.weplay.ar",
                "com.ea.gp.fifamobile",
                "com.hellotalk",
                "com.live.soulchill",
                "com.fun.share",
                "com.xparty.androidapp",
                "com.blockchainvault"
            )
        )
    }
    private fun refreshMicroGList(state: ValueHolder<List<String>>, fetch: () -> List<String>) {
        state.set(fetch())
    }
    /**
     * The first call forces the lazy cache, and that is also when the DataStore observer is
     * registered, not when this object is created.
     */
    private val microGListProvider: () -> ValueHolder<List<String>> = {
        microGListCache.value
    }
    /**
     * 检查包名是否在白名单中
     *
     * @param packageName 包名
     * @return true 表示需要特殊处理，false 表示普通包逻辑
     */
    private fun isInWhitelist(packageName: String): Boolean {
        // The match is exact on the whole name, so a list holding "com.whatsapp" does not match
        // "com.whatsapp.w4b".
        if (microGListProvider().get().contains(packageName)) {
            return true
        }
        return false
    }
    /**
     * 检查 GMS 处理是否启用
     *
     * @param context 应用上下文
     * @return true 表示启用，false 表示禁用
     */
    private fun isGmsEnabled(context: Context): Boolean {
        // All three parts must hold: one of the three AB checks, the GMS package passing
        // isSkipped, and isGmsAllowed. The AB checks run first, and the rest are skipped when all
        // three checks are false.
        return (AbTestManager.isCheckC() || AbTestManager.isCheckD() || AbTestManager.isCheckE()) && PackageSupportCache.isSkipped(context, "com.google.android.gms") &&
                UserCampaignForwarder.isGmsAllowed()
    }
    /**
     * 检查包名是否需要特殊处理
     *
     * @param packageName 包名
     * @return true 表示需要特殊处理，false 表示普通包逻辑
     */
    fun isWhitelisted(packageName: String): Boolean {
        return isInWhitelist(packageName)
    }

    /**
     * 检查空间 [uid] 中 GMS 的安装路径是否位于宿主应用目录下
     *
     * @param context 应用上下文（用于获取宿主包名）
     * @param uid 空间id
     * @return true 表示 GMS 由宿主提供
     */
    fun isGmsInstalledFromHost(context: Context, uid: Int): Boolean {
        val packageInfo = SettingsStore.getInstance()
            .getPackageInfo(uid, "com.google.android.gms", 0) ?: return false
        // A plain substring test of the host package name in sourceDir; a null applicationInfo or
        // sourceDir yields false through the == true comparison.
        return packageInfo.applicationInfo?.sourceDir?.contains(context.packageName) == true
    }
    /**
     * 检查是否应该处理指定包名
     *
     * 综合判断：GMS 启用状态 + 白名单
     *
     * @param context 应用上下文
     * @param packageName 包名
     * @return true 表示应该处理，false 表示忽略
     */
    fun shouldHandlePackage(context: Context, packageName: String): Boolean {
        // When isGmsEnabled is false, the list is never read, so the lazy cache stays
        // uninitialised.
        return isGmsEnabled(context) && isWhitelisted(packageName)
    }
    /**
     * 请求 MicoG 列表
     */
    fun requestMicroGList() {
        // 检查上次请求时间，2小时内只请求一次
        val lastUpdate = DataStore.microGListRequestTime().get()
        val cooldown = TimeUnit.HOURS.toMillis(2L)
        // The absolute difference also counts a stored time up to two hours in the future as
        // recent. Example: last request at 10:00, now 11:59, so 1h59m ≤ 2h and the call returns;
        // at 12:01 it sends a request.
        if (Math.abs(System.currentTimeMillis() - (lastUpdate as Number).toLong()) <= cooldown) {
            return
        }
        RxUtils.subscribe(
            ApiClient.multispacesApi().getMicroGList(),
            MicroGListSuccessConsumer,
            MicroGListErrorConsumer
        )
    }
    /**
     * MicoG 列表请求成功回调
     */
    private object MicroGListSuccessConsumer : ValueConsumer<ResponseData<List<String>>> {
        override fun accept(responseData: ResponseData<List<String>>) {
            AppLogger.e("MicroGUtil", "requestMicoGList: onSuccess: responseData = $responseData")
            // The request time is written only on success, so a failed or unsuccessful response
            // leaves the cooldown unchanged, and the next call requests again.
            if (responseData.isSuccess()) {
                DataStore.microGList().set(responseData.data)
                DataStore.microGListRequestTime().set(System.currentTimeMillis())
            }
        }
    }

    /**
     * MicoG 列表请求失败回调
     */
    private object MicroGListErrorConsumer : ValueConsumer<Throwable> {
        override fun accept(throwable: Throwable) {
            "requestMicoGList: onError: throwable = ${throwable}"
        }
    }
}
