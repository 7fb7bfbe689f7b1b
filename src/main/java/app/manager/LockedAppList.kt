/*
 * Keeps the soft-locked apps as a comma-joined string of AppInfo.uniqueKey values in preferences,
 * mirrored in an in-memory list loaded on first use. Every public call synchronizes on one lock,
 * and each write updates the cached list and then saves all of it.
 */
package app.manager

import android.content.Context
import android.text.TextUtils
import app.prefs.SpManager

//软锁定app，lock_app
object LockedAppList {

    private val lock = Any()
    /**
     * Null until the first loadList. After that it is never reloaded, so later changes made
     * directly to the preference are not seen.
     */
    private var cachedList: MutableList<String>? = null

    private fun loadList(context: Context): MutableList<String> {
        if (cachedList == null) {
            val data = SpManager.getSpString(context, "lock_app", "lock_app_package", "")
            cachedList = if (!TextUtils.isEmpty(data)) {
                // For example, "a,b" becomes [a, b]. An empty stored value gives an empty list
                // rather than a list holding one empty string.
                data.split(",").toMutableList()
            } else {
                mutableListOf()
            }
        }
        return cachedList!!
    }

    private fun saveList(context: Context, lockList: List<String>) {
        SpManager.putSpString(context, "lock_app", "lock_app_package", lockList.joinToString(","))
    }


    /**
     * 软锁app
     */
    fun lockApp(context: Context, appInfo: AppInfo) {
        synchronized(lock) {
            // isLocked takes the same monitor again, which is allowed because synchronized locks
            // are reentrant. The check also keeps duplicate keys out of the list.
            if (!isLocked(context, appInfo)) {
                val cacheList = loadList(context)
                cacheList.add(appInfo.uniqueKey)
                saveList(context, cacheList)
            }
        }
    }

    /**
     * 是否是软锁app
     */
    fun isLocked(context: Context, appInfo: AppInfo): Boolean {
        synchronized(lock) {
            val cacheList = loadList(context)
            return cacheList.contains(appInfo.uniqueKey)
        }
    }

    /**
     * 解锁
     */
    fun unlockApp(context: Context, appInfo: AppInfo) {
        synchronized(lock) {
            if (isLocked(context, appInfo)) {
                val cacheList = loadList(context)
                // Removes only the first matching key, which is enough because lockApp never adds
                // duplicates.
                cacheList.remove(appInfo.uniqueKey)
                saveList(context, cacheList)
            }
        }
    }

}
