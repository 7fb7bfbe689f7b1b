/*
 * Clears the new-user flag once the current time falls outside a one-day window that starts at the
 * first-active timestamp. The window is computed once, on first use, and kept for the life of the
 * process.
 */
package ad.cache

import android.content.Context
import com.galtenor.kxqp.datastore.DataStore
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * 判断新用户标识是否仍在有效时间内
 * */
object NewUserTimeUtil {

    /** 修改过去一天左右的新用户状态标识 */
    @JvmStatic
    fun resetNewUserFlag(context: Context): Boolean {
        val newUserFlag = DataStore.newUserFlag().get()
        // A null flag is not equal to false, so it still goes on to the time check.
        if(newUserFlag == false) return false
        val currentTime = System.currentTimeMillis()
        if (currentTime <= cache.before1Day || currentTime >= cache.after1Day) {
            //新用户时间过期去除新用户标识
            DataStore.newUserFlag().set(false)
        }
        return false
    }


    private val newUserCache: Lazy<NewUserTimeCache> = lazy { createCache() }
    private val cache get() = newUserCache.value

    private fun createCache(): NewUserTimeCache {
        // A value that does not parse becomes 0, which puts the window in 1970, so the flag is
        // then cleared.
        val newUserTime = Date(DataStore.firstActiveTime().toLongOrNull() ?: 0L)
        //用户第一次活动用户时间戳
        val userFirstTime = newUserTime.time
        val userFirstTimePlus1 = userFirstTime + TimeUnit.DAYS.toMillis(1)
        return NewUserTimeCache(userFirstTime, userFirstTimePlus1)
    }

    private data class NewUserTimeCache(
        val before1Day: Long,
        val after1Day: Long,
    )
}
