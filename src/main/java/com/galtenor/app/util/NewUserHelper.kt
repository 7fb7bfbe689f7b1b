/*
 * Fetches new-user identity info from the server and spreads the result into the app's analytics
 * headers, statistics extras, stored user info and attribution reporting. Requests start from
 * init(): once at startup, when the device-id store calls its listener, and each time the new-user
 * flag flow emits true. A shared atomic state moves from IDLE to REQUESTING before each request,
 * so at most one request is in flight. A success moves it to COOLDOWN, and a failure or error
 * moves it back to IDLE. After a success, a delayed task returns COOLDOWN to IDLE and may request
 * again.
 */
package com.galtenor.app.util

import account.AccountIdProvider
import app.analytics.AppLogManager
import app.analytics.BiReport
import android.app.Application
import android.content.Context
import attribution.GaldeliaManager
import campaign.CampaignStrategyCache
import com.android.staticslio.StatisticsManager
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.model.AttributionReportRequest
import com.galtenor.kxqp.model.NewUserInfo
import com.galtenor.kxqp.model.ResponseData
import common.BooleanUtil
import common.CoroutineLauncher
import common.ObjectUtils
import common.RequestUtil
import io.reactivex.functions.Consumer
import kotlinx.coroutines.flow.filter
import network.ApiClient
import org.json.JSONObject
import tracking.NewUserKeys
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.random.Random

object NewUserHelper {
    /**
     * IDLE allows a new request, REQUESTING means one is in flight, and COOLDOWN lasts from a
     * successful response until the delayed reset runs.
     */
    enum class State { IDLE, REQUESTING, COOLDOWN }

    private val state = AtomicReference(State.IDLE)

    fun init() {
        // The startup check passes filterOldUser as true, so nothing is sent unless the new-user
        // flag is set.
        refreshOnCacheChange("")
        DataStore.biDeviceIdStore.addListener(refreshCallback)
        CoroutineLauncher.launch {
            DataStore.newUserFlagFlow
                .filter { it }
                .collect {
                    // Old users are not filtered here, but the flow only passes true values, so a
                    // request follows each time the flag becomes set.
                    fetchNewUserInfo(filterOldUser = false)
                }
        }
    }

    /**
     * Kept in a field so the listener is a single instance; the device id it receives is not used,
     * because the fetch reads the store itself.
     */
    private val refreshCallback: (String) -> Unit = { refreshOnCacheChange(it) }

    private fun refreshOnCacheChange(biDeviceId: String) {
        fetchNewUserInfo(filterOldUser = true)
    }

    // Delay is capped at three hours; a positive delay gets up to 30 s of random jitter added
    private fun calcDelayTime(serverTimestamp: Int): Long {
        val maxDelay = TimeUnit.HOURS.toMillis(3)

        // A missing server timestamp arrives as 0 and falls back to the three-hour wait.
        if (serverTimestamp == 0) {
            return maxDelay
        }

        return try {
            // The server sends seconds, so the value is converted to milliseconds; the boundary
            // then comes from getDayStart with offset 1 in the Asia/Shanghai zone.
            val responseTimeMillis = TimeUnit.SECONDS.toMillis(serverTimestamp.toLong())
            val today0am = AppStateChecker.getDayStart(responseTimeMillis, 1, TimeZone.getTimeZone("Asia/Shanghai"))
            val delay = today0am.time - responseTimeMillis

            if (delay <= 0) {
                maxDelay
            } else {
                // Example: 2 h to the boundary gives 2 h plus 0 to 29.999 s, and 5 h gives 3 h
                // plus the jitter, so the wait can exceed three hours by under 30 s.
                delay.coerceAtMost(maxDelay) + Random.nextLong(TimeUnit.SECONDS.toMillis(30))
            }
        } catch (e: Exception) {
            maxDelay
        }
    }

    /**
     * The lock covers only the launch of the coroutine; the compare-and-set below is what keeps
     * requests from running concurrently.
     */
    @Synchronized
    private fun fetchNewUserInfo(filterOldUser: Boolean) {
        CoroutineLauncher.launch {
            val biDeviceId = DataStore.biDeviceIdStore.get()
            if (biDeviceId.isEmpty()) return@launch

            val isOldUser = !DataStore.newUserFlagStore.get()
            if (filterOldUser && isOldUser) return@launch

            // Only the caller that moves the state from IDLE to REQUESTING goes on; triggers that
            // arrive during a request or a cooldown are dropped, not queued.
            if (!state.compareAndSet(State.IDLE, State.REQUESTING)) return@launch

            val context = DataStore.appContext
            val json = JSONObject().apply {
                put("biDeviceId", DataStore.biDeviceIdStore.get())
                put("newflag", BooleanUtil.toFlag(!isOldUser))
                // Falls back to 0 when package info is unavailable.
                put("installTime", ObjectUtils.orDefault(AppPackageUtils.getPackageInfo(context, context.packageName)?.firstInstallTime, 0L))
                put("clientTime", System.currentTimeMillis())
                put("ua", AccountIdProvider.getUserAgent(context))
                put("uqid", SystemInfoUtils.getUqid(context))
                put("uqid_created", SystemInfoUtils.getUqidCreateTime(context))
                put("time_zone", getTimeZoneOffset())
                put("set_api_value", 1)
            }

            // The callback receives !isOldUser, that is, whether the flag was set when this
            // request was built, and stores it under the name filterOldUser.
            RequestUtil.enqueue(
                ApiClient.newUserApi().fetchNewUser(json),
                NewUserInfoCallback(context, !isOldUser),
                NewUserInfoErrorCallback
            )
        }
    }

    private fun reportUserInfo(newUserInfo: NewUserInfo) {
        val headers = HashMap<String, Any?>()
        with(NewUserKeys) {
            headers[nuserIdKey] = newUserInfo.nuserId
            headers[nuserNameKey] = newUserInfo.nuserName
            headers[deviceIdKey] = newUserInfo.deviceId
            headers[tokenKey] = newUserInfo.sessionToken
            headers[channelKey] = newUserInfo.channel
            headers[subChannelKey] = newUserInfo.subChannel
            headers[bundleIdKey] = newUserInfo.bundleId
            headers[regionKey] = newUserInfo.regionCode
            headers[languageKey] = newUserInfo.languageCode
            headers[flagKey] = newUserInfo.flag
        }

        // Entries with null values are skipped, and the others may overwrite the standard keys set
        // above.
        newUserInfo.extraInfo?.forEach { (key, value) ->
            if (value?.toString() != null) {
                headers[key] = value
            }
        }

        // These are written after extraInfo, so these three keys always hold the response's own
        // values.
        with(NewUserKeys) {
            headers[regionAltKey] = newUserInfo.regionCode
            headers[languageAltKey] = newUserInfo.languageCode
            headers[flagAltKey] = newUserInfo.flag
        }

        AppLogManager.setHeaders(headers)
        AppLogManager.startSession()
    }

    private fun launchSetTocInfo(context: Context, newUserInfo: NewUserInfo) {
        CoroutineLauncher.launchOnScope {
            ThreadUtil.post {
                putStatisticsInfo(context, newUserInfo)
            }
        }
    }

    private fun putStatisticsInfo(context: Context, newUserInfo: NewUserInfo) {
        val manager = StatisticsManager.getInstance(context)
        // getInstance may return null, and in that case nothing is recorded.
        manager?.apply {
            putExtra_common_info("nuser_id", newUserInfo.nuserId)
            putExtra_common_info("nuserid_channel", newUserInfo.channel)
            putExtra_common_info("nuserid_sub_channel", newUserInfo.subChannel)
        }
    }

    fun getTimeZoneOffset(): Int {
        val timezone = TimeZone.getDefault()
        // rawOffset is the zone's standard offset in milliseconds and leaves out daylight saving.
        val rawOffset = timezone.rawOffset
        // Integer division truncates toward zero, so +5:30 gives 5 and -3:30 gives -3.
        val hours = rawOffset / (60 * 60 * 1000)
        // Zones beyond ±12 h, such as +13 or +14, are reported as 12.
        return hours.coerceIn(-12, 12)
    }

    /**
     * Handles the fetch response; its filterOldUser holds whether the user counted as new when the
     * request was built, and the cooldown reset uses it.
     */
    private class NewUserInfoCallback(
        private val application: Application,
        private val filterOldUser: Boolean
    ) : Consumer<ResponseData<NewUserInfo>> {
        override fun accept(t: ResponseData<NewUserInfo>) {
            onSuccess(t)
        }

        fun onSuccess(responseData: ResponseData<NewUserInfo>) {
            if (responseData.isSuccess) {
                // The state leaves REQUESTING first, so other triggers that arrive while this
                // response is processed are dropped during the cooldown.
                state.compareAndSet(State.REQUESTING, State.COOLDOWN)

                val userInfo = responseData.data
                reportUserInfo(userInfo)
                launchSetTocInfo(DataStore.appContext, userInfo)

                // Clears the new-user flag, so later filtered fetches treat this user as old.
                DataStore.newUserFlagStore.set(false)
                DataStore.userInfoStore.set(JsonUtil.toJson2(responseData.data))

                val timestamp = responseData.data.timestamp ?: 0
                val delay = calcDelayTime(timestamp)
                CoroutineLauncher.launchDelayed(delay) {
                    resetCooldown(filterOldUser)
                }

                // Resets the attribution count to 1 only if the feature is enabled and a count
                // already exists.
                if (DataStore.newUserEnabled && DataStore.attributionCountStore.isSet()) {
                    DataStore.attributionCountStore.set(1)
                }

                val nuserId = responseData.data.nuserId?.takeIf { it.isNotBlank() }
                if (nuserId != null) {
                    CampaignStrategyCache.saveStrategy(nuserId)
                }

                val galdeliaInstallId = GaldeliaManager.getInstallationId(application)
                // Needs both a Galdelia install ID and a non-blank nuserId. Failures are ignored.
                if (galdeliaInstallId.isNotEmpty() && !responseData.data.nuserId.isNullOrBlank()) {
                    CoroutineLauncher.launch {
                        try {
                            ApiClient.acqReportApi().reportAttribution(
                                AttributionReportRequest(galdeliaInstallId)
                            )
                        } catch (e: Exception) {
                        }
                    }
                }
            } else {
                // A failed response returns to IDLE with no retry, so the next trigger may request
                // again; the event then reports whether the new-user flag is still set.
                state.compareAndSet(State.REQUESTING, State.IDLE)
                BiReport.trackLazy("use_nuser_cache") {
                    mapOf("da_use_cache" to if (DataStore.newUserFlagStore.get()) "是" else "否")
                }
            }
        }

        companion object {
            // Ends the cooldown and requests again, unless another request already started
            private fun resetCooldown(filterOldUser: Boolean) {
                if (state.compareAndSet(State.COOLDOWN, State.IDLE)) {
                    // Passes the inverse of the stored value. For a user who was new at request
                    // time this calls fetchNewUserInfo(false), which sends another request now
                    // marked old. For a user who was old, it passes true, and the fetch stops
                    // while the flag stays cleared.
                    fetchNewUserInfo(!filterOldUser)
                }
            }
        }
    }

    /**
     * Error path of the enqueued request: it frees the state only if it is still REQUESTING, so it
     * cannot undo a cooldown, and it retries nothing.
     */
    private object NewUserInfoErrorCallback : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            onError(t)
        }

        fun onError(it: Throwable) {
            state.compareAndSet(State.REQUESTING, State.IDLE)
        }
    }
}
