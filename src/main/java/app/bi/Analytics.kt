/*
 * Builds analytics events as JSON parameter bags and reports them through AppLog. An Analytics
 * instance collects key/value pairs through chained put calls, then send emits the event. The
 * companion's trackEvent checks the report switch and launches work via launchInScope. There it
 * merges caller parameters with local time, version and AB-group fields, then sends; the listed
 * clone events also go to a second tracker with null values dropped. runWhenReady holds a block
 * until DataStore's ready flow reports true.
 */
package app.bi

import app.util.text.launchInScope
import app.version.VersionStore
import com.bytedance.applog.AppLog
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.TiktokInitializer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class Analytics {
    /**
     * One object per instance that every put call mutates, so reusing an instance after send keeps
     * the earlier fields.
     */
    private val params: JSONObject by lazy { createParams() }

    private fun createParams(): JSONObject {
        return JSONObject()
    }

    /**
     * 发送事件到 AppLog
     */
    fun send(key: String) {
        // An empty bag takes the parameterless overload, so events without fields carry no empty
        // object.
        if (params.length() == 0) {
            AppLog.onEventV3(key)
        } else {
            AppLog.onEventV3(key, params)
        }
    }

    fun putDouble(key: String, eventVal: Double) = apply { params.put(key, eventVal) }

    fun putFloat(key: String, eventVal: Float) = apply { params.put(key, eventVal) }

    fun putInt(key: String, eventVal: Int) = apply { params.put(key, eventVal) }

    fun putLong(key: String, eventVal: Long) = apply { params.put(key, eventVal) }

    fun putString(key: String, eventVal: String?) = apply { params.put(key, eventVal) }

    fun putArray(key: String, eventVal: JSONArray) = apply { params.put(key, eventVal) }

    fun putBoolean(key: String, eventVal: Boolean) = apply { params.put(key, eventVal) }

    /**
     * A null map adds nothing. Arrays and collections become JSONArray, and other non-null types
     * are stored as their toString text. Null values are skipped by every branch.
     */
    fun putAll(map: Map<String, Any?>?) = apply {
        if (map != null) {
            map.forEach { (key: String, value: Any?) ->
                when (value) {
                    is Boolean -> putBoolean(key, value)
                    is Float -> putFloat(key, value)
                    is Double -> putDouble(key, value)
                    is String -> putString(key, value)
                    is Long -> putLong(key, value)
                    is Int -> putInt(key, value)
                    is JSONArray -> putArray(key, value)
                    is Array<*> -> putArray(key, JSONArray(value))
                    is Collection<*> -> putArray(key, JSONArray(value))
                    else -> if (value != null) putString(key, value.toString())
                }
            }
        }
    }

    companion object {
        /**
         * 等待数据准备好以后，再执行 block
         */
        fun runWhenReady(block: () -> Unit) {
            // When data is already ready, block runs at once on the caller's thread. Otherwise an
            // IO coroutine waits for the first true value, and take(1) ends the collection so
            // block runs once.
            if (DataStore.dataReadyFlow().value) {
                block()
            } else {
                GlobalScope.launch(Dispatchers.IO) {
                    DataStore.dataReadyFlow().filter { v -> v }.take(1).collect {
                        block()
                    }
                }
            }
        }

        fun create(): Analytics = Analytics()

        @JvmStatic
        val clonedAppEvents = listOf(
            "da_add_cloned_app", "da_add_cloned_app_success", "da_add_cloned_app_failed",
            "da_launch_cloned_app", "da_launch_cloned_app_success", "da_launch_cloned_app_failed",
        )

        /**
         * 提供事件上报接口，不需要订阅ready
         * 额外参数可通过回调传入
         * @param paramsSupplier 参数提供者
         */
        @JvmStatic
        @JvmOverloads
        fun trackEvent(eventName: String, paramsSupplier: (() -> Map<String, Any?>)? = null) {
            // Returning here means paramsSupplier is never invoked while reporting is off.
            if (!DataStore.biReportEnabled().get()) {
                return
            }

            launchInScope {
                val params = paramsSupplier?.invoke()
                // The fixed fields are put after putAll, so they overwrite caller keys of the same
                // name; a caller "vc" of 1 is sent as 674.
                create()
                    .putAll(params)
                    // 本地时间
                    .putLong("zm_localtime_ms", System.currentTimeMillis())
                    // 版本号
                    .putInt("vc", 674)
                    // 版本名
                    .putString("vn", "5.8.4")
                    // ab分组
                    .putString("ab_group", DataStore.abGroup().current())
                    .putInt("vm", VersionStore.getCurrentCompVersion(DataStore.compVersionInfo()))
                    .send(eventName)

                if (clonedAppEvents.contains(eventName)) {
                    // Nulls are filtered before the !!, so the assertion cannot fail; a null
                    // params map is passed on as null.
                    TiktokInitializer.trackEvent(eventName, params?.filterValues { it != null }?.mapValues { it.value!! })
                }
            }
        }

        fun trackEventDeferred(eventName: String) = runWhenReady {
            trackEvent(eventName)
        }

        /**
         * eventSupplier is evaluated only once data is ready, not when this is called.
         */
        fun trackEventSupplierDeferred(eventSupplier: () -> String) = runWhenReady {
            trackEvent(eventSupplier())
        }
    }
}
