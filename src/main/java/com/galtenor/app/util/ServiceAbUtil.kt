/*
 * Fetches the device's A/B groups from the server and caches them in DataStore, along with an
 * update time, for two hours. getAbGroup makes the request under a lock. It runs on the IO
 * dispatcher when called through requestDailyAbInfo, and on the caller's thread when called
 * through refreshIfFirstRun. After a successful response for a new user without reopen, it marks a
 * reopen and reports it once.
 */
package com.galtenor.app.util

import com.galtenor.kxqp.datastore.DataStore
import extensions.BooleanUtil
import extensions.CoroutineLauncher
import extensions.DensityUtils
import network.ApiService
import org.json.JSONObject
import app.analytics.BiReport
import java.util.concurrent.TimeUnit

object ServiceAbUtil {
    fun requestDailyAbInfo() {
        CoroutineLauncher.launchOnIo { getAbGroup(false) }
    }

    @Synchronized
    private fun getAbGroup(newUser: Boolean): Set<String> {
        scheduleReopenReset()
        // True here means the last update was within two hours, and the cached groups are then
        // returned without a request.
        val isOverDays = isCacheFresh()
        if (isOverDays) {
            return DataStore.serviceAbGroups().read()
        }
        try {
            val jsonObject = JSONObject()
            jsonObject.put("newUser", BooleanUtil.toInt(DataStore.newUser().read()))
            val requestCall = if (newUser) {
                ApiService.newUserAbGroup()
            } else {
                ApiService.abGroup()
            }
            // Any exception from building or awaiting the request lands in the catch below and
            // yields an empty set.
            val responseData =
                requestCall.body(jsonObject).submit().get()
            if (responseData.isSuccess()) {
                DataStore.abGroupUpdateTime().put(System.currentTimeMillis())
                // A null group list is stored as an empty set, and the new update time starts a
                // fresh two-hour window.
                DataStore.serviceAbGroups().write(responseData.data.getAbGroups() ?: setOf())
                // Marks reopen once, only for a new user whose response reopen value isn't true.
                // The report is then sent right away.
                if (DataStore.newUser().read() && BooleanUtil.isNotTrue(
                        DensityUtils.toBoolean(responseData.data.getReopen())
                    ) && BooleanUtil.isNotTrue(DataStore.reopenMarked().get())
                ) {
                    DataStore.reopenMarked().put(true)
                    scheduleReopenReset()
                }
                return DataStore.serviceAbGroups().read()
            }
        } catch (e: Exception) {
            // A failed request falls through to an empty group set
        }
        // Failures leave the update time untouched, so the next call requests again instead of
        // serving the cache.
        return setOf()

    }

    private fun scheduleReopenReset() {
        // Reports at most once, because the reported flag is set inside the report block.
        if (DataStore.reopenMarked().get() && BooleanUtil.isNotTrue(DataStore.reopenReported().get())) {
            BiReport.report {
                DataStore.reopenReported().put(true)
                "da_re_open"
            }
        }
    }

    private fun isCacheFresh(): Boolean {
        return Math.abs(System.currentTimeMillis() - DataStore.abGroupUpdateTime().get()) <= TimeUnit.HOURS.toMillis(2L)
    }

    fun getCachedAbGroup(): String {
        return try {
            DataStore.cachedAbGroup().read()
        } catch (e: Throwable) {
            ""
        }
    }

    fun refreshIfFirstRun() {
        if (DataStore.abRefreshPending().get()) {
            // The pending flag is cleared before the request, so a failed request is not retried
            // through this path.
            DataStore.abRefreshPending().put(false)
            getAbGroup(true)
        }
    }
}
