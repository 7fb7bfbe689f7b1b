/*
 * Fetches a remote set of feature switches at most about once every two hours and caches the
 * latest response in memory and as JSON in preferences. refreshIfStale starts the request on an IO
 * thread. A successful response is compared with the cached one, and for each class in
 * switchSpKeys whose switch changed, applyRandomOn re-rolls a stored per-device flag and notifies
 * listeners for that class. Reads go through loadCachedSwitch, which parses the stored JSON lazily
 * on first use. isSwitchFlagOn reads the stored int, while isSwitchOn looks at the cached status.
 */
package com.galtenor.kxqp.util

import android.content.Context
import app.net.api.ApiClient
import com.galtenor.kxqp.model.AddSupportSwitch
import com.galtenor.kxqp.model.AnrTraceSwitch
import com.galtenor.kxqp.model.FunctionSwitchResponse
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.model.StartSupportSwitch
import com.galtenor.kxqp.model.Switch
import com.galtenor.kxqp.model.UmengSwitch
import com.galtenor.kxqp.model.ZendeskSwitch
import com.google.gson.JsonSyntaxException
import app.util.text.orDefault
import app.util.text.subscribeSafely
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import listeners.BiConsumerListenerList
import app.prefs.SpManager
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * 功能开关管理器：负责从网络请求最新的 FunctionSwitch 配置，
 * 解析与缓存配置，并将开关状态写入本地以及按类型通知观察者。
 */
object FunctionSwitchManager {

    private val SP_NAME = "function_switch"

    private val SP_KEY_JSON = "function_switch_json"

    private val SP_KEY_UPDATE_TIME = "last_time"

    /**
     * Listeners are keyed by switch class; the map is concurrent because applyRandomOn runs from
     * the request callback.
     */
    private val listenersByClass = ConcurrentHashMap<Class<out Switch>, BiConsumerListenerList<Context, Switch?>>()

    /**
     * Only these five classes get a stored flag and listener calls; for any other class
     * isSwitchFlagOn returns false and saveNewResponse skips it.
     */
    private val switchSpKeys = mapOf(
        UmengSwitch::class.java to "umeng_random_on",
        AnrTraceSwitch::class.java to "anr_trace_random_on",
        ZendeskSwitch::class.java to "zendesk_main_guide",
        AddSupportSwitch::class.java to "add_not_support",
        StartSupportSwitch::class.java to "start_not_support"
    )

    /**
     * Set lazily from preferences or by a newer response, so direct reads must come after
     * loadCachedSwitch.
     */
    private lateinit var mFunctionSwitch: FunctionSwitchResponse

    @JvmStatic
    fun refreshIfStale(context: Context) {
        val lastTime = SpManager.getSpLong(context, SP_NAME, SP_KEY_UPDATE_TIME, 0L)
        val currTime = System.currentTimeMillis()
        val updateInterval = TimeUnit.HOURS.toMillis(2)
        // Using abs also makes a clock moved backwards count as stale, and with no stored time (0)
        // the first check requests.
        if (abs(currTime - lastTime) > updateInterval) {
            AsyncExecutor.executeIo { requestFunctionSwitch(context) }
        }
    }

    private fun requestFunctionSwitch(context: Context) {
        @Suppress("UNCHECKED_CAST")
        val service = ApiClient.getDefaultService().requestFunctionSwitch() as Observable<ResponseData<FunctionSwitchResponse>>
        subscribeSafely(service,
            Consumer<ResponseData<FunctionSwitchResponse>> { responseData -> accept(responseData, context) },
            Consumer<Throwable> { throwable -> accept(throwable) })
    }

    private fun accept(responseData: ResponseData<FunctionSwitchResponse>, context: Context) {
        val currTime = System.currentTimeMillis()
        // The time is stamped for every delivered response, even one with isSuccess false, so only
        // a thrown error leads to an earlier retry.
        SpManager.putSpLong(context, SP_NAME, SP_KEY_UPDATE_TIME, currTime)
        if (responseData.isSuccess) {
            saveNewResponse(context, responseData.data)
        }
    }

    private fun accept(throwable: Throwable) {
        // 请求失败时不更新 last_time，下次检查时会重新请求
    }

    private fun loadCachedSwitch(context: Context): FunctionSwitchResponse {
        // The JSON is parsed once per process; malformed JSON is logged, and it or an empty stored
        // string (for which Gson returns null) falls back to a default FunctionSwitchResponse.
        if (!this::mFunctionSwitch.isInitialized) {
            val functionSwitchJson = readSwitchJson(context)
            val functionSwitch = try {
                JsonUtils.getGson().fromJson(functionSwitchJson, FunctionSwitchResponse::class.java)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                null
            }
            mFunctionSwitch = functionSwitch.orDefault(FunctionSwitchResponse())
        }
        return mFunctionSwitch
    }

    private fun readSwitchJson(context: Context): String {
        return SpManager.getSpString(context, SP_NAME, SP_KEY_JSON, "")
    }

    private fun saveNewResponse(context: Context, currFunctionSwitch: FunctionSwitchResponse) {
        // Loading first also initializes mFunctionSwitch, so the comparison below never reads an
        // uninitialized lateinit.
        val oldFunctionSwitch = loadCachedSwitch(context)
        // Relies on FunctionSwitchResponse equality: an equal response skips every re-roll and the
        // JSON write.
        if (mFunctionSwitch != currFunctionSwitch) {
            mFunctionSwitch = currFunctionSwitch
            switchSpKeys.forEach { (switchClass, spKey) ->
                val newSwitch = findSwitchOfClass(currFunctionSwitch, switchClass)
                val oldSwitch = findSwitchOfClass(oldFunctionSwitch, switchClass)
                // Only changed switches are re-rolled, so an unchanged switch keeps its earlier
                // random outcome.
                if (oldSwitch != newSwitch) {
                    applyRandomOn(context, newSwitch, spKey)
                }
            }
            SpManager.putSpString(
                context,
                SP_NAME,
                SP_KEY_JSON,
                JsonUtils.toJsonString(currFunctionSwitch)
            )
        }
    }

    private fun applyRandomOn(context: Context, switch: Switch?, spKey: String) {
        // A reverse lookup from the preference key back to its class, used only to find the
        // listeners to call.
        val switchClass = switchSpKeys.entries.firstOrNull { it.value == spKey }?.key
        // Status 1 or 2 with a percent takes part; any other status or a null percent clears the
        // stored flag.
        if (switch != null && (switch.status == 2 || switch.status == 1) && switch.percent != null) {
            val randomOn = switch.percent!!
            // For percent 30, the flag is on when nextInt(100) gives 0..29, about 30% of devices;
            // 100 skips the roll and 0 is never on.
            val randomState =
                if (randomOn == 100) true else {
                    val nextInt = Random().nextInt(100)
                    randomOn > nextInt
                }
            if (randomState) {
                // Status 2 stores 2 and status 1 stores 1, which isSpFlagOn reads as off.
                val newValue = if (!isFullOn(switch)) 1 else 2
                SpManager.putSpInt(context, SP_NAME, spKey, newValue)
            } else {
                SpManager.removeSpValue(context, SP_NAME, spKey)
            }
        } else {
            SpManager.removeSpValue(context, SP_NAME, spKey)
        }
        // Listeners run after the preference write and may receive a null switch when it was
        // removed from the response.
        switchClass?.let { listenersByClass[it] }?.invokeAll(context, switch)
    }

    @Synchronized
    fun registerListener(
        target: Class<out Switch>,
        listener: (Context, Switch?) -> Unit
    ) {
        // Synchronized so that two first registrations for one class cannot each create a list and
        // lose a listener.
        val listenerHolder = listenersByClass[target]
        if (listenerHolder != null) {
            listenerHolder.add(listener)
        } else {
            listenersByClass[target] = SwitchListenerList().apply { add(listener) }
        }
    }

    private fun findSwitchOfClass(
        functionSwitch: FunctionSwitchResponse,
        switchClass: Class<out Switch>
    ): Switch? {
        // Matches the exact runtime class, so subclasses do not match, and null entries are
        // skipped.
        return functionSwitch.switches.find { it?.javaClass == switchClass }
    }

    fun findSwitch(context: Context, switchClass: Class<out Switch>): Switch? {
        return findSwitchOfClass(loadCachedSwitch(context), switchClass)
    }

    fun isFullOn(switch: Switch?): Boolean {
        return switch != null && switch.status == 2
    }

    @JvmStatic
    fun isSwitchOn(context: Context, switchClass: Class<out Switch>): Boolean {
        return isFullOn(findSwitch(context, switchClass))
    }

    fun isSwitchFlagOn(context: Context, switchClass: Class<out Switch>): Boolean {
        return isSpFlagOn(context, switchSpKeys[switchClass])
    }

    private fun isSpFlagOn(context: Context, key: String?): Boolean {
        // Only a stored 2 counts; a stored 1 or no value reads as false.
        return key != null && SpManager.getSpInt(context, SP_NAME, key, 0) == 2
    }

    private class SwitchListenerList : BiConsumerListenerList<Context, Switch?>()
}
