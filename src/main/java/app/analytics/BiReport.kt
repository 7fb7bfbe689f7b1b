/*
 * Builds and sends analytics events through AppLog. An instance collects parameters into one
 * JSONObject through chainable put methods, and trackEvent sends them under the event name.
 * trackWithParams is the main entry point: it returns at once when BI is disabled, and otherwise,
 * in a coroutine, merges the supplied parameters with version, A/B group and vm fields.
 * runWhenLoggedIn and the trackDeferred methods hold events until isRegisterRemoteId becomes true.
 */
package app.analytics

import com.bytedance.applog.AppLog
import com.galtenor.kxqp.datastore.DataStore
import coroutine.defLaunchCo
import device.VmUtil
import fh.f1_2
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * 埋点上报工具类
 */
class BiReport {

  private val params: Lazy<JSONObject> = lazy { JSONObject() }

  private val paramsField: JSONObject
    get() = params.value

  fun trackEvent(key: String) {
    // 只拼接日志内容，不输出
    val message = "trackEvent: eventName: $key : $paramsField"
    // With no parameters the overload that takes only the name is used.
    if (paramsField.length() == 0) {
      AppLog.onEventV3(key)
    } else {
      AppLog.onEventV3(key, paramsField)
    }
  }

  fun putDouble(key: String, eventVal: Double): BiReport {
    paramsField.put(key, eventVal)
    return this
  }

  fun putFloat(key: String, eventVal: Float): BiReport {
    paramsField.put(key, eventVal)
    return this
  }

  fun putInt(key: String, eventVal: Int): BiReport {
    paramsField.put(key, eventVal)
    return this
  }

  fun putLong(key: String, eventVal: Long): BiReport {
    paramsField.put(key, eventVal)
    return this
  }

  /**
   * org.json's put removes the key when the value is null instead of storing null.
   */
  fun putString(key: String, eventVal: String?): BiReport {
    paramsField.put(key, eventVal)
    return this
  }

  fun putArray(key: String, eventVal: JSONArray): BiReport {
    paramsField.put(key, eventVal)
    return this
  }

  fun putBoolean(key: String, eventVal: Boolean): BiReport {
    paramsField.put(key, eventVal)
    return this
  }

  /**
   * Each value is routed by its runtime type; arrays and collections become JSONArray, other
   * non-null values are stored as toString, and null values or a null map add nothing. For
   * example, n=3, tags=listOf("a","b"), x=null yields n=3 and tags=["a","b"], with no x.
   */
  fun putAll(map: Map<String, Any?>?): BiReport {
    map?.forEach {
      when (val value: Any? = it.value) {
        is Boolean -> putBoolean(it.key, value)
        is Float -> putFloat(it.key, value)
        is Double -> putDouble(it.key, value)
        is String -> putString(it.key, value)
        is Long -> putLong(it.key, value)
        is Int -> putInt(it.key, value)
        is JSONArray -> putArray(it.key, value)
        is Array<*> -> putArray(
          it.key, JSONArray(
            value
          )
        )

        is Collection<*> -> putArray(
          it.key,
          JSONArray(value)
        )

        else -> value?.let { _ ->
          putString(
              it.key,
              value.toString()
            )
        }
      }
    }
    return this
  }

  companion object {


    /**
     * 打点
     *
     * @param eventName  事件名
     */
    @JvmStatic
    fun track(eventName: String) {
      trackWithParams(eventName)
    }

    @JvmStatic
    fun trackWithParams(
        eventName: String,
        paramsSupplier: (() -> Map<String, Any?>)? = null
    ) {
      // Checked on the calling thread, so when BI is disabled the supplier is never invoked.
      if (!DataStore.biEnabled().read()) return
      defLaunchCo {
        newBuilder().apply {
          // Supplier parameters are put first, so vc, vn, ab_group and vm overwrite any supplier
          // keys with the same names.
          this.putAll(paramsSupplier?.invoke())
          putInt("vc", DataStore.reportVersionCode().get())
          putString("vn", DataStore.reportVersionName().get())
          putString("ab_group", DataStore.abGroup().current())
          putInt("vm", VmUtil.getVmType(DataStore.vmInfo()))
        }.trackEvent(eventName)
      }
    }

    fun newBuilder(): BiReport {
      return BiReport()
    }

    // 已注册时立即执行，否则等到注册后执行一次
    fun runWhenLoggedIn(block: () -> Unit) {
      // If the flag is already true, the block runs synchronously on the caller's thread.
      if (DataStore.isRegisterRemoteId().value) {
        block.invoke()
        return
      }
      // Otherwise a coroutine waits for the first true value, runs the block once, and stops
      // collecting because of take(1).
      GlobalScope.launch(f1_2.b()) {
        DataStore.isRegisterRemoteId().filter { it }.take(1).collect {
          block.invoke()
        }
      }
    }

    fun trackDeferred(eventName: String) {
      runWhenLoggedIn { trackWithParams(eventName) }
    }

    /**
     * The event name is computed only when the block runs, which is after registration.
     */
    fun trackDeferredLazily(eventSupplier: () -> String) {
      runWhenLoggedIn { trackWithParams(eventSupplier.invoke()) }
    }
  }
}
