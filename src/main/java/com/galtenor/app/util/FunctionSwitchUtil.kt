/*
 * Keeps the server's feature switch response in memory and in the "function_switch" preferences,
 * and turns each mapped switch into a stored flag for this device. requestIfStale starts a
 * background request at most once every two hours. A successful response goes to
 * updateFunctionSwitch, which compares each mapped switch with the previous response. For each
 * switch that differs, it rolls the stored flag again and notifies the listeners for that switch
 * class, and it then persists the new JSON. isSwitchEnabled reads the server state directly, while
 * isRandomOn reads the stored flag.
 */
package com.galtenor.app.util

import android.content.Context
import com.galtenor.kxqp.model.AddSupportSwitch
import com.galtenor.kxqp.model.AnrTraceSwitch
import com.galtenor.kxqp.model.FunctionSwitchResponse
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.model.StartSupportSwitch
import com.galtenor.kxqp.model.Switch
import com.galtenor.kxqp.model.UmengSwitch
import com.galtenor.kxqp.model.ZendeskSwitch
import com.google.gson.JsonSyntaxException
import extensions.ObjectUtils
import extensions.RxUtil
import listeners.BiConsumerListenerList
import network.ApiService
import app.network.MultispacesApi
import prefs.PrefsUtil
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * 服务器下发的功能开关，缓存在本地 SharedPreferences 中
 */
object FunctionSwitchUtil {
    /**
     * Filled from the saved JSON on first load and replaced whenever a different response arrives.
     * Read it only after loadFunctionSwitch has run, because reading an uninitialized lateinit
     * throws.
     */
    private lateinit var mFunctionSwitch: FunctionSwitchResponse
    /**
     * Listener lists keyed by exact switch class. addSwitchListener creates the entries and
     * setRandomOn invokes them.
     */
    private val switchListeners =
        ConcurrentHashMap<Class<out Switch>, BiConsumerListenerList<Context, Switch?>>()

    class SwitchListenerList : BiConsumerListenerList<Context, Switch?>()

    fun getSwitch(context: Context, switchClass: Class<out Switch>): Switch? {
        return findSwitch(loadFunctionSwitch(context), switchClass)
    }

    /**
     * Only state 2 counts as forced on. Any other state, or a null switch, gives false.
     */
    fun isForcedOn(s: Switch?): Boolean {
        return s?.getState() == 2
    }

    /**
     * Reads the stored flag for this device, not the server response. A class missing from
     * spKeyMap gives a null key and so false.
     */
    fun isRandomOn(context: Context?, switchClass: Class<out Switch>): Boolean {
        return isSpKeyEnabled(context, spKeyMap[switchClass])
    }

    @JvmStatic
    fun isSwitchEnabled(
        context: Context, switchClass: Class<out com.galtenor.kxqp.model.Switch>
    ): Boolean {
        // Uses only the server state, so a switch with state 1 reports false here even when this
        // device was rolled in.
        return isForcedOn(getSwitch(context, switchClass))
    }

    private fun updateFunctionSwitch(
        context: Context, currFunctionSwitch: FunctionSwitchResponse
    ) {
        // Called before the comparison so that mFunctionSwitch is initialized. The returned object
        // is the previous response, used for the per-switch comparison below.
        val lastFunctionSwitch = loadFunctionSwitch(context)
        // An equal response does nothing: no flag is rolled again, no listener fires and nothing
        // is rewritten.
        if (mFunctionSwitch != currFunctionSwitch) {
            mFunctionSwitch = currFunctionSwitch
            // Only switches whose own value changed are rolled again, so an unchanged switch keeps
            // its earlier random result even when other switches changed.
            spKeyMap.forEach { (switchClass, spKey) ->
                val curr = findSwitch(currFunctionSwitch, switchClass)
                val old = findSwitch(lastFunctionSwitch, switchClass)
                if (old != curr) {
                    setRandomOn(context, curr, spKey)
                }
            }
            // Persisted after the flags are written, so the next cold start compares against this
            // response.
            PrefsUtil.putString(
                context,
                "function_switch",
                "function_switch_json",
                JsonUtil.toJson(currFunctionSwitch)
            )
        }
    }

    @JvmStatic
    fun requestIfStale(context: Context) {
        val lastTime = PrefsUtil.getLong(
            context,
            "function_switch",
            "last_time",
            0L
        )
        // abs stops a clock set backwards from blocking requests. A missing time reads as 0, so
        // the first call always requests. Example: two hours and one millisecond ago passes, while
        // exactly two hours does not.
        val isOverDays = (abs(System.currentTimeMillis() - lastTime) > TimeUnit.HOURS.toMillis(2L))
        if (!isOverDays) return
        ThreadUtil.runOnBackground { requestFunctionSwitch(context) }
    }

    private fun loadFunctionSwitch(context: Context): FunctionSwitchResponse {
        if (!::mFunctionSwitch.isInitialized) {
            val json: String = getSavedSwitchJson(context)
            var jsonObject: FunctionSwitchResponse? = null
            try {
                jsonObject =
                    JsonUtil.getGson().fromJson(json, FunctionSwitchResponse::class.java)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
            // A parse failure or a null result falls back to a default response. Either way the
            // in-memory copy is now set, so the saved JSON is not read again in this process.
            mFunctionSwitch = ObjectUtils.orDefault(jsonObject, FunctionSwitchResponse())
        }
        return mFunctionSwitch
    }

    private fun getSavedSwitchJson(context: Context): String {
        return PrefsUtil.getString(
            context,
            "function_switch",
            "function_switch_json",
            ""
        )
    }

    private fun findSwitch(
        functionSwitch: FunctionSwitchResponse, switchClass: Class<out Switch>
    ): Switch? {
        // Matches the exact runtime class, so a subclass instance does not match its parent class.
        // If the list holds duplicates, the first match wins.
        return functionSwitch.getSwitches().firstOrNull { it != null && switchClass == it::class.java }
    }

    /**
     * 保存的值为 2：强制开启
     * 保存的值为 1：随机开启
     *
     * @see Switch.getState
     */
    private fun isSpKeyEnabled(
        context: Context?, key: String?
    ): Boolean {
        // A null key returns false before the preferences are read. Only a stored 2 counts, so a
        // stored 1 reads as false.
        return PrefsUtil.getInt(
            context, "function_switch", key ?: return false, 0
        ) == 2
    }

    /**
     * 请求服务器上的功能开关，并记录请求时间、更新缓存。
     */
    private fun requestFunctionSwitch(context: Context) {
        // last_time is written for any delivered response, successful or not. Errors that reach
        // the error callback leave it unchanged, so the next requestIfStale call requests again.
        RxUtil.subscribe(
            MultispacesApi.applySchedulers(ApiService.functionSwitch()),
            { responseData: ResponseData<FunctionSwitchResponse> ->
                PrefsUtil.putLong(
                    context,
                    "function_switch",
                    "last_time",
                    System.currentTimeMillis()
                )
                if (responseData.isSuccess()) {
                    updateFunctionSwitch(context, responseData.data)
                }
            },
            { _: Throwable ->
                // A failed request keeps the cached switches
            }
        )
    }

    /**
     *  1: 随机开 2: 强制开  0: 关
     */
    private fun setRandomOn(context: Context, s: Switch?, spKey: String) {
        val switchClass = spKeyMap.entries.firstOrNull { it.value == spKey }?.key
        // Only states 1 and 2 that come with a percent are rolled. Anything else clears the stored
        // flag, including a null switch after the switch is dropped from the response.
        if (s != null && (s.getState() == 2 || s.getState() == 1) && s.getPercent() != null) {
            val percent = s.getPercent()!!
            // nextInt(100) yields 0..99. So percent 30 turns on for 30 of 100 draws, 0 never turns
            // on, and 100 or more always does.
            val randomOn = percent == 100 || percent > Random().nextInt(100)
            if (randomOn) {
                PrefsUtil.putInt(
                    context,
                    "function_switch",
                    spKey,
                    if (isForcedOn(s)) 2 else 1
                )
            } else {
                PrefsUtil.remove(context, "function_switch", spKey)
            }
        } else {
            PrefsUtil.remove(context, "function_switch", spKey)
        }
        // Listeners fire after the flag is stored, so they can read the new value. They receive
        // the new switch, which may be null.
        switchClass?.let { switchListeners[it]?.invokeAll(context, s) }
    }

    /**
     * Synchronized so that two first registrations for one class don't each create a list and lose
     * a listener.
     */
    @Synchronized
    fun addSwitchListener(
        target: Class<out Switch>, listener: (Context, Switch?) -> Unit
    ) {
        val listenerList = switchListeners[target]
        if (listenerList != null) {
            listenerList.add(listener)
        } else {
            val list = SwitchListenerList().apply {
                add(listener)
            }
            switchListeners[target] = list
        }
    }

    /**
     * Only these classes get stored flags and listener notifications. The values are the
     * preference keys inside "function_switch".
     */
    private val spKeyMap =
        mapOf(
            UmengSwitch::class.java to "umeng_random_on",
            AnrTraceSwitch::class.java to "anr_trace_random_on",
            ZendeskSwitch::class.java to "zendesk_main_guide",
            AddSupportSwitch::class.java to "add_not_support",
            StartSupportSwitch::class.java to "start_not_support",
        )
}
