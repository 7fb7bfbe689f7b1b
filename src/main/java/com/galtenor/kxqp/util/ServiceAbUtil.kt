/*
 * Fetches the user's AB groups from the server, caches them in DataStore for two hours, and
 * publishes the comma-joined groups to observers of group. getAbGroup is synchronized, so
 * overlapping fetches run one after another. The same fetch drives a one-time reopen event. When a
 * new user's response does not mark them as a service new user, a pending flag is set, and
 * da_re_open is logged once while that flag is set and not yet reported.
 */
package com.galtenor.kxqp.util

import app.net.api.ApiClient
import app.bi.EventTracker
import com.galtenor.kxqp.datastore.DataStore
import app.util.text.isFalse
import app.util.text.launchInScope
import app.util.text.toBoolean
import app.util.text.toInt
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import kotlin.math.abs

object ServiceAbUtil {
    /** Tells its observers (StaticSdk) the group text each time a fetch brings the groups. */
    val group = object : java.util.Observable() {
        // java.util.Observable delivers only after setChanged, so calling it here makes every call
        // notify, even when the value is unchanged.
        override fun notifyObservers(arg: Any?) {
            setChanged()
            super.notifyObservers(arg)
        }
    }

    @Synchronized
    private fun getAbGroup(newUser: Boolean): Set<String> {
        reportReopenIfPending()
        // Within two hours of the last successful fetch, the stored groups are returned with no
        // request.
        return if(isAbCacheFresh()) {
            DataStore.abGroups().get()
        } else {
            try {
                val params = JSONObject().apply {
                    DataStore.newUserFlag().get().let { newUserBool ->
                        put("newUser", newUserBool.toInt())
                    }
                }
                // get() blocks the calling thread, which is why getAbInfoForDaily
                // launches it in a scope. The body's newUser field tells the two requests apart.
                val responseData = ApiClient.getDefaultService().getUserAb(params)!!
                    .toFuture()
                    .get()!!
                "getAbGroup: onSuccess: responseData = $responseData"
                if (responseData.isSuccess) {
                    DataStore.abGroupRequestTime().write(System.currentTimeMillis())
                    DataStore.abGroups().set(responseData.data.abGroupList ?: emptySet())
                    // Observers receive the groups joined by commas: {a, b} becomes "a,b".
                    group.notifyObservers(DataStore.abGroups().get().joinToString(","))
                    val isNewUser =  DataStore.newUserFlag().get() == true

                    val retry = responseData.data.serviceNewUser.toBoolean()
                    val pendingRetry = DataStore.abReopenPending().read()
                    // The pending flag is set at most once, and the reopen report runs right away
                    // instead of waiting for the next call.
                    if(isNewUser && retry.isFalse() && pendingRetry.isFalse()) {
                        DataStore.abReopenPending().write(true)
                        reportReopenIfPending()
                    }
                    return  DataStore.abGroups().get()
                }
            } catch (e: Exception) {
                "getAbGroup: onError: e = $e"
            }
            // A non-success response or any exception returns an empty set, not the older cached
            // groups. The request time is left untouched, so the next call tries again.
            return emptySet()
        }
    }

    // 标记已设置且尚未上报时，上报一次 "da_re_open" 事件
    private fun reportReopenIfPending() {
        val reopenPending = DataStore.abReopenPending().read() == true
        if (reopenPending && DataStore.dailyReopenReported().read().isFalse()) {
            // The reported flag is set in the same step that supplies the event name.
            EventTracker.logEvent { markDailyReopen()}
        }
    }

    private fun markDailyReopen(): String {
        DataStore.dailyReopenReported().write(true)
        return "da_re_open"
    }

    /**
     * Because of abs, a request time more than two hours ahead also counts as stale.
     */
    private fun isAbCacheFresh(): Boolean = abs(System.currentTimeMillis() - DataStore.abGroupRequestTime().read()) <= TimeUnit.HOURS.toMillis(2L)

    fun getAbInfoForDaily() {
        launchInScope {
           getAbGroup(false)
        }
    }
    
    /**
     * 获取AB测试类型，如果获取失败则返回空字符串
     */
    fun getAbTestType(): String {
        return try {
            DataStore.abTestType().get()
        } catch (t: Throwable) {
            ""
        }
    }
    /** The AB group as last stored, without a request. */
    fun getAbGroupCache(): String = getAbTestType()

    // 刷新标记被设置时重新获取 AB 信息
    fun refreshAbIfFlagged() {
        if (DataStore.abRefreshPending().read() == true) {
            // 重置标记后重新获取
            DataStore.abRefreshPending().write(false)
            // If the cache is still fresh, this returns the cached groups without a request. The
            // flag is already cleared, so a failed fetch is not retried through it.
            getAbGroup(true)
        }
    }
}
