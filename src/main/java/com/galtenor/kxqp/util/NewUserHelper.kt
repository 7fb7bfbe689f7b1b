/*
 * Requests the new-user record from the server, publishes it to BI user attributes and the
 * statistics manager, caches it as JSON in DataStore, and schedules the next request. Triggers
 * come from init, from changes to DataStore.biDeviceId and from each true emission of
 * DataStore.serviceEnabled, all through getNewUserInfo. requestState moves from IDLE to REQUESTING
 * to COOLDOWN and back to IDLE. A request starts only from IDLE, so triggers during a request or
 * its cooldown are dropped.
 */
package com.galtenor.kxqp.util

import android.content.Context
import app.net.api.ApiClient
import ad.event.PreferenceKeys
import app.bi.Analytics
import app.bi.BiManager
import com.android.staticslio.StatisticsManager
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.model.NewUserInfo
import com.galtenor.kxqp.model.ResponseData
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import app.version.DeviceInfo2
import app.util.text.delaySchedule
import app.util.text.launchInScope
import app.util.text.launchIo
import app.util.text.orDefault
import app.util.text.subscribeSafely
import app.util.text.toInt
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.random.Random
import kotlinx.coroutines.flow.filter
import org.json.JSONObject

object NewUserHelper {

    /**
     * Invoked after a successful response that has a non-blank userId, with that id and the
     * response's extraAttrs.
     */
    private var infoCallback: ((String, Map<String, Any?>?) -> Unit)? = null

    /**
     * The coroutine, the response handlers and the delayed task each change state only through
     * compareAndSet from an expected state, so no lock is needed.
     */
    private val requestState: AtomicReference<RequestState> = AtomicReference(RequestState.IDLE)

    /**
     * Kept in a field so observe receives one stable function instance. The changed value is
     * ignored.
     */
    private val dataStoreListener: (String) -> Unit = { onDataStoreChanged(it) }

    private fun getTimeZoneOffset(): Int {
        val timeZone = TimeZone.getDefault()
        // Truncates toward zero and excludes daylight saving, since rawOffset does. +5:30 gives 5,
        // -3:30 gives -3, and +13 or +14 is clamped to 12.
        var offset = timeZone.rawOffset / 3600000
        offset = minOf(12, maxOf(-12, offset))
        return offset
    }

    /**
     * The cooldown is the gap from the server time to the instant CommonUtil.getDayStartTime
     * returns for the Asia/Shanghai zone, capped at three hours, plus 0 to under 30 s of random
     * jitter. A 1 h gap gives about 1 h, and a 5 h gap gives 3 h plus jitter. A zero timestamp, a
     * non-positive gap or an exception gives exactly three hours with no jitter.
     */
    private fun generateDelayTime(serverTimestamp: Int): Long {
        val threeHourInMillis = TimeUnit.HOURS.toMillis(3)
        if (serverTimestamp == 0) {
            return threeHourInMillis
        }
        return try {
            // 服务器的时间是秒，转毫秒
            val serverTimeMillis = TimeUnit.SECONDS.toMillis(serverTimestamp.toLong())
            val cstTimeZone = TimeZone.getTimeZone("Asia/Shanghai") // 获取东八区时区
            val cstDayStartLimitSpan = CommonUtil.getDayStartTime(serverTimeMillis, 1, cstTimeZone)
            val delay = cstDayStartLimitSpan.time - serverTimeMillis
            if (delay > 0) {
                // 取较小者（最大为3h），并额外补偿0~30s
                minOf(delay, threeHourInMillis) + Random.nextLong(TimeUnit.SECONDS.toMillis(30))
            } else {
                threeHourInMillis
            }
        } catch (e: Exception) {
            threeHourInMillis
        }
    }

    /**
     * The lock covers only launching the coroutine; the body runs later. The compareAndSet below
     * is what keeps one request in flight.
     */
    @Synchronized
    private fun getNewUserInfo(filterOldUser: Boolean) {
        launchInScope {
            val id = DataStore.biDeviceId.get()
            if (id.isEmpty()) {
                return@launchInScope
            }

            val useCache = DataStore.useNewUserCache.get()
            // With filterOldUser true, a request is made only while the useNewUserCache flag is
            // set.
            if (filterOldUser && !useCache) {
                return@launchInScope
            }

            if (!requestState.compareAndSet(RequestState.IDLE, RequestState.REQUESTING)) {
                return@launchInScope
            }

            val context = DataStore.application
            val params = JSONObject()
            params.put("biDeviceId", DataStore.biDeviceId.get())
            params.put("newflag", useCache.toInt())

            // Falls back to 0 when package info is unavailable.
            val firstInstallTime: Long = PackageUtil.getPackageInfo(
                context,
                context.packageName
            )?.firstInstallTime.orDefault(0L)
            params.put("installTime", firstInstallTime)

            params.put("clientTime", System.currentTimeMillis())
            params.put("ua", DeviceInfo2.getUserAgent(context))

            // uqid
            val uqid = InitHelper.getUqid(context)
            params.put("uqid", uqid)

            // uqid 创建时间
            params.put("uqid_created", InitHelper.getUqidCreateTime(context))
            
            // 设置时区偏移量（GMT时区）
            params.put("time_zone", getTimeZoneOffset())

            params.put("set_api_value", 1)

            @Suppress("UNCHECKED_CAST")
            subscribeSafely(
                ApiClient.getBaseServiceEx().getNewUserInfo(params) as Observable<ResponseData<NewUserInfo>>,
                Consumer<ResponseData<NewUserInfo>> {
                    if (it.isSuccess()) {
                        // Entering COOLDOWN first keeps later triggers out until the delayed task
                        // resets to IDLE.
                        requestState.compareAndSet(RequestState.REQUESTING, RequestState.COOLDOWN)
                        reportNewUserInfo(it.data)
                        setTocInfo(DataStore.application, it.data)
                        // Once cleared, filtered triggers such as biDeviceId changes make no
                        // request until the flag is set again.
                        DataStore.useNewUserCache.set(false)
                        DataStore.newUserInfoJson.set(JsonUtils.toJsonString(it.data))
                        val delayTime = generateDelayTime(it.data.serverTimestamp ?: 0)
                        // 冷却结束后回到空闲状态并重新获取
                        delaySchedule(delayTime) {
                            if (requestState.compareAndSet(RequestState.COOLDOWN, RequestState.IDLE)) {
                                // useCache was read before the flag was cleared above. If it was
                                // true, this reschedule is unfiltered and keeps repeating. If it
                                // was false, the filter stops it unless the flag has been set
                                // again.
                                getNewUserInfo(!useCache)
                            }
                        }
                        // Set to 1 only on first launch while the state is still default.
                        if (DataStore.isFirstLaunch() && DataStore.newUserState.isDefault()) {
                            DataStore.newUserState.update(1)
                        }
                        // A blank userId counts as absent, so the callback is skipped.
                        val userId = it.data.userId?.let { id -> id.ifBlank { null } }
                        if (userId != null) {
                            infoCallback?.invoke(userId, it.data.extraAttrs)
                        }

                    } else {
                        // A failed response returns to IDLE without scheduling a retry; the next
                        // trigger starts a new request.
                        requestState.compareAndSet(RequestState.REQUESTING, RequestState.IDLE)
                        Analytics.trackEvent("use_nuser_cache") {
                            mapOf("da_use_cache" to if (DataStore.useNewUserCache.get()) "是" else "否")
                        }
                    }
                },
                Consumer<Throwable> {
                    requestState.compareAndSet(RequestState.REQUESTING, RequestState.IDLE)
                }
            )

        }
    }

    private fun onDataStoreChanged(value: String) {
        getNewUserInfo(true)
    }

    enum class RequestState {
        IDLE, REQUESTING, COOLDOWN
    }

    fun init() {
        // One filtered attempt at startup, so a device id already stored is used without waiting
        // for a change.
        dataStoreListener("")
        DataStore.biDeviceId.observe(dataStoreListener)
        launchInScope {
            // Each true emission requests without the cache-flag filter.
            DataStore.serviceEnabled.filter { it }
                .collect { getNewUserInfo(false) }
        }
    }

    fun getInfoCallback(): ((String, Map<String, Any?>?) -> Unit)? {
        return infoCallback
    }

    fun setInfoCallback(infoCallback: ((String, Map<String, Any?>?) -> Unit)?) {
        this.infoCallback = infoCallback
    }

    /**
     * Standard keys go in first, then extra attributes, then the three Da keys. A later put
     * replaces an earlier one with the same key, so an extra attribute can override a standard key
     * but not the Da keys. Extra attributes with null values are skipped. startAppLog runs only
     * after the attributes are set.
     */
    private fun reportNewUserInfo(nuser: NewUserInfo) {
        val data = hashMapOf<String, Any?>().apply {
            with(PreferenceKeys) {
                put(getUserId(), nuser.userId)
                put(getUserIdIsNew(), nuser.newFlag)
                put(getUserIdActivationDate(), nuser.activationDate)
                put(getRegVerAd(), nuser.regVerAd)
                put(getUserIdChannel(), nuser.channel)
                put(getUserIdSubChannel(), nuser.subChannel)
                put(getUserIdAdSubChannel(), nuser.adSubChannel)

                put(getLastChannel(), nuser.lastChannel)
                put(getLastSubChannel(), nuser.lastSubChannel)
                put(getLastActivationTime(), nuser.lastInstallDate)
                nuser.extraAttrs?.forEach {
                    if (it.value?.toString() != null) put(it.key, it.value)
                }
                // 上报活跃渠道id和时间
                put(getDaActivationChannel(), nuser.lastChannel)
                put(getDaActivationSubChannel(), nuser.lastSubChannel)
                put(getDaLastActivationDate(), nuser.lastInstallDate)
            }
        }
        @Suppress("UNCHECKED_CAST")
        BiManager.setUserAttrs(data as HashMap<String, Any>)
        BiManager.startAppLog()
    }

    private fun setTocInfo(context: Context, responseData: NewUserInfo) {
        // Moves to an IO coroutine and then hands the write to AsyncExecutor.executeStatistic.
        launchIo {
            AsyncExecutor.executeStatistic {
                putStatisticsInfo(context, responseData)
            }
        }
    }

    private fun putStatisticsInfo(context: Context, responseData: NewUserInfo) {
        val statisticsManager = StatisticsManager.getInstance(context)
        // Nothing is written when getInstance returns null.
        statisticsManager?.let {
            statisticsManager.putExtra_common_info("nuser_id", responseData.userId)
            statisticsManager.putExtra_common_info("nuserid_channel", responseData.channel)
            statisticsManager.putExtra_common_info(
                "nuserid_sub_channel",
                responseData.subChannel
            )
        }
    }

}
