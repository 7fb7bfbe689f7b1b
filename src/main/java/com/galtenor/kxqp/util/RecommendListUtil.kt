package com.galtenor.kxqp.util

import android.content.Context

/**
 * The recommend list (apps offered for cloning) and the blacklist under the names the main
 * version's callers use; [RecommendListManager] fetches, stores and caches them.
 */
object RecommendListUtil {

    private val manager get() = RecommendListManager.getInstance()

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

    @JvmStatic
    fun getBlackList(context: Context): List<String> = manager.getServiceBlackList(context)
}
