/*
 * Decides whether the stored new-user flag stays set. It clears the flag unless the timestamp
 * window check passes, and also clears it when UserStateUtil says no time check is needed.
 */
package ads

import android.content.Context
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.app.util.AppStateChecker
import com.galtenor.app.util.UserStateUtil
import prefs.PrefsUtil

object NewUserGuard {

    /**
     * 新用户保护检查
     * 时间戳存在 hello prefs，key=new_usr_time。
     * 时间在有效期内时直接返回 false，否则清除标记；结果始终为 false。
     */
    @JvmStatic
    fun isNewUserRestricted(pContext: Context): Boolean {
        if (!DataStore.newUserFlag().get()) {
            return false
        }
        if (UserStateUtil.shouldCheckTime(pContext)) {
            val data = PrefsUtil.getLong(pContext, "hello", "new_usr_time", 0L)
            val now = System.currentTimeMillis()
            // When now is after the stored time, the flag is kept only before offsetDate(data, 1).
            // Otherwise it is kept only if now is after offsetDate(data, 0).
            if (if (now > data) now < AppStateChecker.offsetDate(data, 1).time
                else AppStateChecker.offsetDate(data, 0).time < now
            ) {
                return false
            }
        }
        DataStore.newUserFlag().set(false)
        return false
    }
}
