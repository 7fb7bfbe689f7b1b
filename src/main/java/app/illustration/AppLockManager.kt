/*
 * Keeps a set of locked apps, keyed by `AppInfo.asKey()`, in one comma-joined preference string.
 * The list is read once into `cacheList`, and every change updates the cache and writes the whole
 * list back. Every public method runs under the same `lock` monitor; `lockApp` and `unlockApp`
 * call `isLocked` while already holding it, which JVM monitors allow.
 */
package app.illustration

import android.content.Context
import android.text.TextUtils
import prefs.PrefsUtil

object AppLockManager {

    private val lock = Any()

    /**
     * Stays null until the first `getLockList` call. After that, this cache is what is read, so
     * the preference is not read again.
     */
    private var cacheList: MutableList<String>? = null

    private fun getLockList(context: Context): MutableList<String> {
        if (cacheList == null) {
            val listJson = PrefsUtil.getString(context, "lock_app", "lock_app_package", "")
            cacheList = if (!TextUtils.isEmpty(listJson)) {
                // For example, a stored "a,b" becomes the list [a, b]. An empty stored string
                // gives an empty list.
                listJson.split(",").toMutableList()
            } else {
                mutableListOf()
            }
        }
        return cacheList!!
    }

    private fun saveList(context: Context, list: MutableList<String>) {
        PrefsUtil.putString(context, "lock_app", "lock_app_package", list.joinToString(","))
    }

    fun lockApp(context: Context, appInfo: AppInfo) {
        synchronized(lock) {
            // This check keeps a key from being added twice.
            if (!isLocked(context, appInfo)) {
                val list = getLockList(context)
                list.add(appInfo.asKey())
                saveList(context, list)
            }
        }
    }

    fun unlockApp(context: Context, appInfo: AppInfo) {
        synchronized(lock) {
            if (isLocked(context, appInfo)) {
                val list = getLockList(context)
                list.remove(appInfo.asKey())
                saveList(context, list)
            }
        }
    }

    fun isLocked(context: Context, appInfo: AppInfo): Boolean {
        synchronized(lock) {
            val list = getLockList(context)
            return list.contains(appInfo.asKey())
        }
    }
}
