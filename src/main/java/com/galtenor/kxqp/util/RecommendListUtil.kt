package com.galtenor.kxqp.util

import android.content.Context

/**
 * The recommend list (apps offered for cloning) and the blacklist under the names their callers
 * use; [RecommendListManager] fetches, stores and caches them.
 */
object RecommendListUtil {

    private val manager get() = RecommendListManager.getInstance()

    /** Told each time the server hands over a hot list (see [notifyHotList]). */
    private val hotListCallbacks = java.util.concurrent.CopyOnWriteArrayList<(Context, List<String>) -> Unit>()

    @JvmStatic
    fun registerCallback(callback: (Context, List<String>) -> Unit) {
        hotListCallbacks.add(callback)
    }

    @JvmStatic
    fun notifyHotList(context: Context, list: List<String>) {
        hotListCallbacks.forEach { it(context, list) }
    }

    /** True when the last loaded list was the built-in one, as no server list was stored yet. */
    @Volatile
    private var builtinHotUsed = false

    /** Fetches the lists from the server; [onlyRefreshCache] keeps the report state untouched. */
    @JvmStatic
    fun loadList(context: Context, onlyRefreshCache: Boolean) = manager.fetchHotPackages(context, onlyRefreshCache)

    @JvmStatic
    fun getHotPackages(context: Context, onlyRefreshCache: Boolean) = loadList(context, onlyRefreshCache)

    @JvmStatic
    fun queryRecommendList(context: Context) = manager.refreshHotPackages(context)

    /** The server's list, else the stored one, else the built-in defaults. */
    @JvmStatic
    fun getRecommendList(context: Context): List<String> = manager.getRecommendPackages(context)

    @JvmStatic
    fun getRecommendPackages(context: Context): List<String> = getRecommendList(context)

    /** The recommend list, noting whether the built-in one stood in for the server's. */
    @JvmStatic
    fun loadRecommendList(context: Context): List<String> {
        builtinHotUsed = manager.getRecommendAppList(context).isEmpty()
        return getRecommendList(context)
    }

    @JvmStatic
    fun isBuiltinHotUsed(): Boolean = builtinHotUsed

    /** The apps a recommend push launches first when they are among the candidates. */
    @JvmStatic
    fun getPreferredPackages(context: Context): List<String> = PackageLists.secondaryPackages.toList()
}
