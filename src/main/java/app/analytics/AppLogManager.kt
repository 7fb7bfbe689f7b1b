/*
 * Sets up the AppLog analytics SDK, keeps its user profile fields and headers in step with values
 * held in DataStore, and saves the device ids the SDK reports back. initialize calls initAppLog
 * and then AppLog.register. initAppLog builds the InitConfig, registers the id observer, calls
 * AppLog.init, writes the first profile fields and subscribes to DataStore changes. The service
 * starts on its own only when a token exists; otherwise startSession starts it later. Both paths
 * set the isRegisterRemoteId flag, which BiReport waits on before it sends deferred events.
 */
package app.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import com.bytedance.applog.AppLog
import com.bytedance.applog.IDataObserver
import com.bytedance.applog.InitConfig
import com.bytedance.applog.UriConfig
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.app.util.BlockChecker
import com.galtenor.app.util.EncryptUtil
import com.galtenor.app.util.StorageUtil
import coroutine.defLaunchCo
import device.DeviceUtil
import org.json.JSONObject

/**
 * 打点上报
 */
object AppLogManager {

    /**
     * Receives id callbacks from the SDK and passes the device id and ssid to storeIds; the remote
     * config and A/B callbacks take no action.
     */
    private class DataObserver : IDataObserver {
        override fun onIdLoaded(did: String, iid: String, ssid: String) {
            storeIds(did, ssid)
        }

        override fun onRemoteIdGet(
            changed: Boolean,
            oldDid: String?,
            newDid: String,
            oldIid: String,
            newIid: String,
            oldSsid: String,
            newSsid: String
        ) {
            // The new ids are stored whether or not changed is true.
            storeIds(newDid, newSsid)
        }

        override fun onRemoteConfigGet(changed: Boolean, abConfig: JSONObject?) {
        }

        override fun onRemoteAbConfigGet(changed: Boolean, abConfig: JSONObject) {
        }

        override fun onAbVidsChange(vids: String, extVids: String) {
        }

    }

    /**
     * Called in initAppLog before AppLog.init, so the observer is in place before the SDK is
     * initialised.
     */
    private fun registerObserver() {
        AppLog.addDataObserver(DataObserver())
    }

    private const val sDrovsHost: String = "https://applog.example"

    /** 返回火山上申请的 AppId  */
    fun getAppId(): String = "YOUR_APPLOG_APP_ID"

    /** 初始化  */
    private fun initAppLog(application: Application, activity: Activity?) {
        // Start time read by the logger below, which reports elapsed seconds; for example, 1500 ms
        // shows as 1.5s.
        val start = System.currentTimeMillis()
        val ds = DataStore
        // 存在 token 时自动启动服务
        val autoStart = ds.token().get() != null
        // The version string joins the code and the name; for example, code 120 and name 3.2.0
        // give "120_3.2.0".
        val config = InitConfig(getAppId(), "${ds.versionCode()}_${ds.versionName()}")

        config.setUriConfig(UriConfig.createByDomain(sDrovsHost, null))
        config.setAutoStart(autoStart)
        config.setImeiEnable(false)
        config.setGaidEnabled(false)
        config.setOperatorInfoEnabled(false)
        config.setLogEnable(false)
        config.setLogger { msg, throwable ->
            // 只拼接日志内容，不输出
            val cost = System.currentTimeMillis() - start
            val message = "init,time = ${cost / 1000.0}s，$msg,throwable:${throwable?.message}, isLogEnable = ${config.isLogEnable}"
            if (throwable != null) {
                val stack = "init, stack: ${throwable.stackTraceToString()}"
            }
        }

        // 启用加密
        AppLog.setEncryptAndCompress(true)
        // Payloads go through EncryptUtil together with their size; setEncryptAndCompress(true)
        // above turns the feature on.
        config.setEncryptor { input, size ->
            EncryptUtil.encrypt(input, size)
        }

        // 关闭自动埋点
        config.setAutoTrackEnabled(false)

        // false：不使用鸿蒙系统的设备 id
        config.setHarmonyEnable(false)

        config.setAbEnable(false)
        // 注册回调
        registerObserver()
        // The activity overload is used only when the caller supplied one.
        if (activity == null) {
            AppLog.init(application, config)
        } else {
            AppLog.init(application, config, activity)
        }
        // The Android ID is used both as the unique user id and as the ac_id profile field.
        AppLog.setUserUniqueID(DeviceUtil.getAndroidId(application))

        setUserField("ac_id", DeviceUtil.getAndroidId(application))
        setUserField("ip_country", ds.ip().current())

        // On every change the country is read again from DataStore through current(), not taken
        // from the emitted value.
        ds.ip().observe {
            refreshCountry()
        }

        setUserField("user_gaid", ds.gaid().current())
        ds.gaid().observe {
            refreshGaid(it)
        }

        // Storage is read inside a coroutine: the current snapshot is sent first, then the
        // observer sends each later update through updateStorage.
        defLaunchCo {
            val storage = DataStore.storage().current()
            setUserField("total_storage", StorageUtil.convertSize(storage.total))
            setUserField("available_storage", StorageUtil.convertSize(storage.available))
            DataStore.storage().observe {
                updateStorage(it)
            }
        }
        setHeaderInfos(application)

        // vip_type is re-read from BlockChecker whenever member info changes; the emitted value
        // itself is ignored.
        ds.memberInfo().observe {
            refreshVipType(application)
        }

        // With auto start the service runs straight after init, so the flag is set here; otherwise
        // startSession sets it.
        if (autoStart) {
            ds.isRegisterRemoteId().value = true
        }
    }

    /**
     * Sizes are formatted by StorageUtil.convertSize before they are sent as profile fields.
     */
    private fun updateStorage(storage: StorageUtil.StorageInfo) {
        setUserField("total_storage", StorageUtil.convertSize(storage.total))
        setUserField("available_storage", StorageUtil.convertSize(storage.available))
    }

    private fun refreshCountry() {
        setUserField("ip_country", DataStore.ip().current())
    }

    private fun refreshGaid(gaid: String) {
        setUserField("user_gaid", gaid)
    }

    private fun refreshVipType(application: Application) {
        AppLog.setHeaderInfo("vip_type", BlockChecker.getVipType(application))
    }

    /**
     * 初始化并注册
     *
     * @param application 应用
     * @param activity    不为空时一并传给 AppLog.init
     */
    fun initialize(application: Application, activity: Activity? = null) {
        initAppLog(application, activity)
        AppLog.register()
    }

    /**
     * Sends vip_type, system country and system language as headers, then removes the aid header.
     */
    private fun setHeaderInfos(app: Context) {
        addHeaders(hashMapOf<String, Any>().also {
            it["vip_type"] = BlockChecker.getVipType(app)
            it["system_country"] = DeviceUtil.getSystemCountry()
            it["system_language"] = DeviceUtil.getSystemLanguage()
        })
        // 删除默认存在的 aid 字段
        AppLog.removeHeaderInfo("aid")
    }

    fun addHeaders(map: HashMap<String, Any>) {
        AppLog.setHeaderInfo(map)
    }

    /**
     * Each call sends a JSON object with one key through profileSet, so every field is a separate
     * profile update.
     */
    fun setUserField(key: String, value: Any) {
        val jsP = JSONObject()
        jsP.put(key, value)
        // 只拼接日志内容，不输出
        val message = "setUserCommonField: $key : $value , $jsP"
        AppLog.profileSet(jsP)
    }

    /**
     * 启动打点统计服务
     *
     */
    fun startSession() {
        // Safe to call more than once: start and the flag update run only while the SDK has not
        // started.
        val hasStarted = AppLog.hasStarted()
        // 只拼接日志内容，不输出
        val message = "start: hasStarted = $hasStarted"
        if (!hasStarted) {
            AppLog.start()
            DataStore.isRegisterRemoteId().value = true
        }
    }

    /**
     * Only the device id and ssid are kept; the install id from the callbacks is not stored.
     */
    private fun storeIds(did: String, ssid: String) {
        val ds = DataStore
        ds.did().set(did)
        ds.ssid().set(ssid)
    }
}
