/*
 * Stores the "refer" source string for each pair of user id and package, in an in-memory map
 * backed by the "statistic" preferences under the key "cloned_refer_<uid>_<pkg>". Reads go to the
 * map first and fall back to preferences; writes and clears update both. One instance holding the
 * application context is shared through double-checked locking. The companion maps refer names to
 * numeric path codes and back.
 */
package com.galtenor.kxqp.util

import android.content.Context
import app.prefs.SpManager
import java.util.HashMap

/**
 * 缓存并持久化克隆应用的来源（refer）
 */
class ReferCache private constructor(context: Context) {
    private val appContext: Context = context.applicationContext
    /**
     * Caches misses too: an unset key is stored as "", so later reads skip preferences.
     */
    private val referCache: MutableMap<String?, String?> = HashMap<String?, String?>()

    companion object ReferHelper {
        @Volatile
        private var instance: ReferCache? = null

        // An unknown or null name maps to 3. `toReferName(3)` gives "add_page", so "add_page"
        // round-trips.
        fun toPathCode(refer: String?): Int {
            return when (refer) {
                "one_tap_first" -> 8
                "one_tap" -> 9
                "recommend" -> 2
                "private_zone" -> 4
                else -> 3
            }
        }

        @JvmStatic
        fun getHelperInstance(context: Context): ReferCache {
            return instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads from each creating an
                // instance.
                instance ?: ReferCache(context).also { instance = it }
            }
        }

        @JvmStatic
        fun toReferName(path: Int): String = when (path) {
            8 -> "one_tap_first"
            9 -> "one_tap"
            2 -> "recommend"
            4 -> "private_zone"
            else -> "add_page"
        }
    }

    fun buildKey(uid: Int, pkg: String): String {
        return "${uid}_${pkg}"
    }

    fun getRefer(uid: Int, pkg: String?): String {
        if (pkg == null || pkg.isEmpty()) {
            return ""
        }
        val key = buildKey(uid, pkg)
        return referCache[key] ?: run {
            val result = SpManager.getSpString(appContext, "statistic", "cloned_refer_$key", "")
            referCache[key] = result
            result
        }
    }

    fun saveRefer(uid: Int, pkg: String?, refer: String?) {
        // Empty or null values are ignored, so an existing refer cannot be overwritten with "".
        if (pkg == null || pkg.isEmpty() || refer == null || refer.isEmpty()) {
            return
        }
        val key = buildKey(uid, pkg)
        referCache[key] = refer
        SpManager.putSpString(appContext, "statistic", "cloned_refer_$key", refer)
    }

    fun clearRefer(uid: Int, pkg: String?) {
        if (pkg == null || pkg.isEmpty()) {
            return
        }
        val key = buildKey(uid, pkg)
        referCache.remove(key)
        SpManager.removeSpValue(appContext, "statistic", "cloned_refer_$key")
    }
}
