/*
 * Keeps analytics attributes for AppLog and keeps them current as stored app state changes. start
 * runs initAppLog and then registers AppLog. initAppLog builds the SDK config, sends one-off
 * profile fields and the initial common attributes, and subscribes to DataStore states so later
 * changes are reported again. Every unfiltered report merges into one lock-guarded map and sends a
 * copy of it as the header; a registered callback gets that map plus the new values. Profile
 * attributes go through setUserAttrs and never enter the common map.
 */
package app.bi

import android.app.Activity
import android.app.Application
import android.content.Context
import abtest.ProductCatalog
import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.bytedance.applog.UriConfig
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.Encryptor
import com.galtenor.kxqp.util.StorageInfoProvider
import com.galtenor.kxqp.util.VipStatus
import app.util.text.launchInScope
import datastore.DataStoreManager
import app.version.DeviceInfo2 as DeviceInfo
import device.NetworkInfo
import app.version.VersionStore
import kotlinx.coroutines.flow.distinctUntilChanged
import org.json.JSONObject
import region.CountryCodes

/**
 * BI 上报管理器。
 */
object BiManager {
    /**
     * Guards commonAttrs: reportAttrs does every read, merge and copy of that map inside this
     * lock.
     */
    private val lock = Any()
    /**
     * Not synchronized; reportAttrs reads it once per call. While it is null, a report holding
     * "initial_country" records an upload-error event instead of calling back.
     */
    private var attrCallback: ((HashMap<String, Any>) -> Unit)? = null
    /**
     * Only grows: each unfiltered report overwrites existing keys and adds new ones, and nothing
     * removes a key.
     */
    private val commonAttrs = HashMap<String, Any>()

    /**
     * 初始化并注册 AppLog
     */
    fun start(application: Application, activity: Activity? = null) {
        // Init with the full config comes before register.
        initAppLog(application, activity)
        AppLog.register()
    }

    /**
     * 上报初始公共参数
     */
    private fun reportInitialAttrs(context: Context) {
        val networkCountry = NetworkInfo.getNetworkCountry(context)
        val systemCountry = DeviceInfo.getCountry()
        val rawInitialCountry = NetworkInfo.getInitialCountry(context)

        // Unfiltered, so these values seed commonAttrs and become the first header. The Chinese
        // name and the tier are both derived from the same raw initial country.
        reportAttrs(hashMapOf(
            "vip_type" to VipStatus.getVipLevel(context),
            "system_country" to systemCountry,
            "system_language" to DeviceInfo.getLanguage(),
            "network_country" to networkCountry,
            "ip_country" to DataStore.ipCountryState.value,
            "initial_country" to rawInitialCountry,
            "initial_country_zh" to CountryCodes.getCountryName(rawInitialCountry),
            "country_tier" to CountryCodes.getTier(rawInitialCountry),
            "da_vc" to 674,
            "da_vn" to "5.8.4",
            "ad_uv_tag" to DataStore.adUvTagState.value,
            "da_ab_group" to DataStore.abGroupState.value,
            "is_vip" to if (VipStatus.isVipBlocked(context)) "是" else "否",
            "vip_source_channel" to getVipSourceChannel(context), // VIP来源渠道
        ))
        // Sent with filter set, so "vm" never enters commonAttrs or the header. The callback still
        // receives it together with the accumulated snapshot.
        reportAttrs(hashMapOf("vm" to VersionStore.getCurrentCompVersion(context)), true)
    }

    fun reportAttr(key: String, value: Any, filter: Boolean = false) {
        reportAttrs(hashMapOf(key to value), filter)
    }

    /**
     * With commonAttrs {a=1}, calling reportAttrs({a=2, b=3}) sets the header to {a=2, b=3}. With
     * filter = true the header and commonAttrs stay {a=1}, and only the callback sees {a=1} merged
     * with the map.
     */
    fun reportAttrs(map: HashMap<String, Any>, filter: Boolean = false) {
        if (!filter) {
            val headerInfo = synchronized(lock) {
                commonAttrs.putAll(map)
                // The copy is taken inside the lock, so setHeaderInfo gets a snapshot that later
                // reports cannot change.
                HashMap(commonAttrs)
            }
            AppLog.setHeaderInfo(headerInfo)
        }
        // An empty map skips both branches, but when unfiltered it still re-sends the header.
        if (map.isNotEmpty()) {
            // Read into a local so the null check and the call use the same value.
            val callback = attrCallback
            when {
                null != callback -> {
                    // The callback always gets the full accumulated set together with the map
                    // passed in.
                    val attrs = synchronized(lock) { HashMap(commonAttrs).apply { putAll(map) } }
                    callback(attrs)
                }

                // Only reached when no callback is set. Maps without this key are then dropped
                // from the callback path without any event.
                map.containsKey("initial_country") -> {
                    reportPublicParams()
                }
            }
        }
    }

    /**
     * 未设置监听时上报公共参数上传失败
     */
    private fun reportPublicParams() {
        // EventTracker.runDeferred decides when the error report runs.
        EventTracker.runDeferred { reportPublicParamsError() }
    }

    /**
     * 公共参数上传失败上报
     */
    private fun reportPublicParamsError() {
        // The attributes are passed as a builder lambda, not as a finished map.
        EventTracker.onEventDeferred("pub_params_upload") {
            buildUploadErrorAttrs()
        }
    }

    private fun buildUploadErrorAttrs(): Map<String, Any> = mapOf(
        "error" to "onPublicAttrsChanged is null", // 报错信息
        "success" to false,                        // 上传结果
        "vc" to 674                                // 版本号
    )

    /**
     * 设置监听
     */
    fun setAttrCallback(callback: ((HashMap<String, Any>) -> Unit)?) {
        this.attrCallback = callback
    }

    /**
     * 动态属性设置
     */
    fun setUserAttr(key: String, value: Any) {
        setUserAttrs(hashMapOf(key to value))
    }

    /**
     * 动态属性设置
     */
    fun setUserAttrs(attrs: HashMap<String, Any>) {
        // Sets profile attributes on AppLog; these never reach commonAttrs or the header.
        AppLog.profileSet(JSONObject(attrs))
    }

    /**
     * 启动事件统计
     */
    fun startAppLog() {
        // Start is called only when AppLog reports it has not started yet.
        val hasStarted = AppLog.hasStarted()
        if (!hasStarted) {
            AppLog.start()
        }
    }

    /**
     * appId
     */
    fun getAppId(): String {
        return "YOUR_APPLOG_APP_ID"
    }

    /**
     * 保存设备 ID 与 ssid
     */
    internal fun saveDeviceIds(did: String, ssid: String) {
        DataStore.didState.update(did)
        DataStore.ssidState.update(ssid)
    }

    /**
     * 商品对应的 VIP 周期
     */
    internal fun getVipPeriodName(productId: String): String {
        // Two codes share each period: a code of 1 or 5 gives "月", and 7 gives "年". Code 9 gives
        // "日", and any other code gives "未知".
        return when (ProductCatalog.productTypeCode(productId)) {
            1, 5 -> "月"
            2, 6 -> "季"
            3, 7 -> "年"
            4, 8 -> "周"
            9 -> "日"
            else -> "未知"
        }
    }

    /**
     * VIP 来源渠道
     */
    private fun getVipSourceChannel(context: Context): String {
        // Level 1 gives the paid channel and level 2 the rewarded-video channel. Any other level
        // gives an empty string.
        return when (VipStatus.getVipLevel(context)) {
            1 -> "付费"      // 付费
            2 -> "激励视频"  // 激励视频
            else -> ""      // 未知
        }
    }

    /**
     * 初始化 AppLog
     */
    private fun initAppLog(application: Application, activity: Activity?) {
        // The second argument joins app key and channel with an underscore, for example
        // "key_channel".
        val config = InitConfig(getAppId(), DataStore.appKey + "_" + DataStore.channel)

        // 设置上报域名
        config.setUriConfig(UriConfig.createByDomain(
            "https://log.example",
            null
        ))
        // Auto start is on whenever autoStartState holds any non-null value.
        config.setAutoStart(DataStore.autoStartState.value != null) // set to false to disable auto start
        config.setImeiEnable(false)
        config.setGaidEnabled(false)
        config.setOperatorInfoEnabled(false)
        // 日志打印
        config.setLogEnable(false)
        // 日志回调
        config.setLogger { _, _ -> }
        // Each payload is encrypted by Encryptor with the schema AppLog passes in.
        config.setEncryptor { data, schema -> Encryptor.encrypt(data, schema) }
        // 日志加密
        AppLog.setEncryptAndCompress(true)
        config.setAutoTrackEnabled(false)
        config.setHarmonyEnable(false)
        config.setAbEnable(false)

        // The data observer is added before AppLog.init runs.
        registerDataObserver()

        // The activity overload of init is used only when an activity was passed in.
        activity?.let {
            AppLog.init(application, config, activity)
        } ?: kotlin.run {
            AppLog.init(application, config)
        }

        // 自带字段
        AppLog.setUserUniqueID(DeviceInfo.getAndroidId(application))

        // Collected and sent once through setUserAttrs. The observers set up in between keep
        // ip_country and user_gaid current afterwards.
        val commonUserFields = hashMapOf<String, Any>()

        commonUserFields["ac_id"] = DeviceInfo.getAndroidId(application)
        commonUserFields["ip_country"] = DataStore.ipCountryState.value
        // An ip country change updates both the profile and the common attributes.
        DataStore.ipCountryState.observe { country ->
            onIpCountryChanged(country)
        }
        commonUserFields["user_gaid"] = DataStore.gaidState.value
        DataStore.gaidState.observe { gaid ->
            onGaidChanged(gaid)
        }

        // 上报网络地区
        val networkCountry = NetworkInfo.getNetworkCountry(application)
        commonUserFields["network_country"] = networkCountry

        setUserAttrs(commonUserFields)

        // 监听 存储空间
        launchInScope {
            // The current storage value is reported first, then every later change.
            val storageInfo = DataStore.storageInfoState.value
            updateStorageAttrs(storageInfo)
            // 持续监听 storageInfoState 的值
            DataStore.storageInfoState.observe { info ->
                updateStorageAttrs(info)
            }
        }

        // Runs after AppLog.init and the profile fields, so the header is set on an initialized
        // SDK.
        reportInitialAttrs(application)

        // 监听 VIP 变化
        DataStore.vipChangedFlow.observe { onVipChanged(application) }

        // 监听 A/B 分组与广告 UV 标签变化
        DataStore.abGroupState.observe(::onAbGroupChanged)
        DataStore.adUvTagState.observe(::onAdUvTagChanged)

        // 监听 最新购买的月/季/年 VIP 类型
        launchInScope {
            // Repeated equal product ids are dropped, so cur_vip_type is reported only when the id
            // changes.
            DataStoreManager.getSubsProductIdFlow().distinctUntilChanged()
                .collect(VipTypeCollector)
        }
        // 标记初始化完成
        DataStore.appStartedState.value = true
    }

    /**
     * storage信息
     */
    private fun updateStorageAttrs(storageInfo: StorageInfoProvider.RomInfo) {
        // Both byte counts are converted through toGigabytes before being set.
        setUserAttr("total_storage", StorageInfoProvider.toGigabytes(storageInfo.totalBytes))
        setUserAttr("available_storage", StorageInfoProvider.toGigabytes(storageInfo.availableBytes))
    }

    /**
     * 监听回调
     */
    private fun registerDataObserver() {
        AppLog.addDataObserver(AppDataObserver())
    }

    /**
     * Unlike the gaid, the ip country also goes into the common attributes and the header.
     */
    private fun onIpCountryChanged(country: String) {
        setUserAttr("ip_country", country)
        reportAttr("ip_country", country)
    }

    private fun onGaidChanged(gaid: String) {
        setUserAttr("user_gaid", gaid)
    }

    /**
     * VIP 变化
     */
    private fun onVipChanged(application: Application) {
        // Recomputes all three VIP keys together, so the header never mixes old and new VIP
        // values.
        reportAttrs(
            hashMapOf(
                "vip_type"            to VipStatus.getVipLevel(application),
                "is_vip"              to if (VipStatus.isVipBlocked(application)) "是" else "否",
                "vip_source_channel"  to getVipSourceChannel(application)
            )
        )
    }

    private fun onAbGroupChanged(abGroup: String) {
        reportAttr("da_ab_group", abGroup)
    }

    private fun onAdUvTagChanged(adUvTag: String) {
        reportAttr("ad_uv_tag", adUvTag)
    }
}
