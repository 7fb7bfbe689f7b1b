package com.galtenor.kxqp.datastore

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.galtenor.kxqp.bean.DeviceAttribution
import com.galtenor.kxqp.model.NewUserInfo
import com.galtenor.kxqp.model.SupportInfo
import com.galtenor.kxqp.util.StorageInfoProvider
import com.galtenor.kxqp.provider.ApplicationContextProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.MutableStateFlow
import java.lang.reflect.Type

/**
 * The app's state: its context and the values its callers read and set. Values made by [pref]
 * live in the preferences file "data_store" and outlive the process; those made by [mem] last as
 * long as the process. A value that callers reach under several names is one object.
 */
@SuppressLint("StaticFieldLeak")
object DataStore {

    private const val FILE = "data_store"

    private val gson = Gson()

    /** The values made by [pref], by key, so that a write is told to every value on the same key. */
    private val prefsByKey = HashMap<String, MutableList<PrefValue<*>>>()

    private lateinit var stored: Context

    /** The context handed in by init, else the one the Application keeps from its attachBaseContext on. */
    private val app: Context get() = if (::stored.isInitialized) stored else ApplicationContextProvider.context

    @get:JvmName("appContextValue")
    val appContext: Context get() = app

    // ---- the context, under the names callers use ----

    /** Takes the context of the running application when none was handed in yet. */
    @JvmStatic
    fun initialize() {
        if (!::stored.isInitialized) {
            val app = Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null) as Application
            init(app)
        }
        dataReady.value = true
    }

    @JvmStatic
    fun initialize(context: Context) = init(context)

    @JvmStatic
    fun init(context: Context) {
        stored = context.applicationContext ?: context
        dataReady.value = true
    }

    @JvmStatic
    fun getApplication(): Application = appContext as Application

    @get:JvmName("applicationValue")
    val application: Application get() = getApplication()

    @get:JvmName("contextValue")
    val context: Application get() = getApplication()

    @JvmStatic
    fun getContext(): Application = getApplication()

    @JvmStatic
    fun getAppContext(): Context = app

    fun appContext(): Context = app

    @JvmStatic
    fun getInstance(): Context = appContext

    @get:JvmName("instanceValue")
    val instance: DataStore get() = this

    val userAgentConfig: Context get() = appContext

    fun defaultStore(): Context = appContext

    fun getCommonParams(): Context = appContext

    internal fun prefs(): SharedPreferences = appContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    // ---- launch, consent and the first run ----

    val launchCount = pref("launch_count", 0)
    val deviceUuid = pref("device_uuid", "")

    /** The install id is the UUID made on the first launch. */
    val installId get() = deviceUuid
    val deviceStore = DeviceStore

    object DeviceStore {
        fun getInstallId(): String = deviceUuid.value
    }

    /** Stored by the consent dialog, read before the SDKs start. */
    val agreed = pref("privacy_agreed", false)
    fun getPrivacyAgreed() = agreed

    /** Attribution may run once the user has agreed. */
    val galdeliaAllowed: Boolean get() = agreed.value
    fun attributionConfig(): Boolean = galdeliaAllowed

    private val mainEntered = pref("main_entered", false)
    fun mainEntered() = mainEntered
    private val firstInitDone = pref("first_init_done", false)
    fun firstInitDone() = firstInitDone
    private val activeUploaded = pref("active_uploaded", false)
    fun activeUploaded() = activeUploaded
    private val activeUploadTime = pref("active_upload_time", 0L)
    fun activeUploadTime() = activeUploadTime
    private val firstRunFlag = pref("first_run_flag", false)
    fun firstRunFlag() = firstRunFlag
    private val lastUploadTime = pref("last_upload_time", 0L)
    fun lastUploadTime() = lastUploadTime

    /** When this process started. */
    val activityStartTime: Long = System.currentTimeMillis()

    // ---- new user ----

    private val newUserTime = pref("new_user_time", 0L)

    /** Keeps the first time the user was seen; later calls leave it. */
    private fun setNewUserTime() {
        if (newUserTime.isDefault) newUserTime.value = System.currentTimeMillis()
    }

    val newUserTimeValue: Long get() = newUserTime.value
    fun firstActiveTime(): String = newUserTime.value.toString()

    fun isFirstLaunch(): Boolean = launchCount.value <= 1

    /** Called on the splash screen of a new user: marks the first seen time. */
    fun onNewUserInit() {
        setNewUserTime()
        newUserFlag.value = true
    }

    private val newUserFlag = pref("new_user_flag", false)
    fun newUserFlag() = newUserFlag
    fun newUser() = newUserFlag
    val newUserState = pref("new_user_state", 0)
    val newUserInfoJson = pref("new_user_info", "")

    /** The stored new-user info, read from the JSON that newUserInfoJson holds. */
    private val newUserInfo = pref<NewUserInfo?>("new_user_info", null)
    fun newUserInfo() = newUserInfo
    val useNewUserCache = pref("use_new_user_cache", true)

    /** The device id that AppLog hands out (BiManager.saveDeviceIds stores it as did). */
    val biDeviceId = pref("bi_device_id", "")
    val serviceEnabled = MutableStateFlow(false)

    // ---- notification permission ----

    /** Asked once, for the first package launched while it was not yet asked. */
    private val notificationPermissionRequested = pref("notification_permission_requested", false)
    fun notificationPermissionRequested() = notificationPermissionRequested
    private val pendingNotificationPackage = pref("pending_notification_package", "")
    fun pendingNotificationPackage() = pendingNotificationPackage

    // ---- home screen ----

    private val editMode = mem(false)
    fun editMode() = editMode
    private val deleteState = mem(false)
    fun deleteState() = deleteState
    private val skipNextTouch = mem(false)
    fun skipNextTouch() = skipNextTouch
    private val homeBackPending = mem(false)
    fun homeBackPending() = homeBackPending
    private val homeResumeReported = mem(false)
    fun homeResumeReported() = homeResumeReported
    private val adActivityShowing = mem(false)
    fun adActivityShowing() = adActivityShowing
    private val guideShowing = mem(false)
    fun guideShowing() = guideShowing
    val mainMaskShowing = mem(false)
    private val fallbackFlag = mem(false)
    fun getFallbackFlag() = fallbackFlag
    private val addPageTime = pref("add_page_time", 0L)
    fun addPageTime() = addPageTime
    fun getLastEnterAddTime() = addPageTime
    private val lastPopupTime = pref("last_popup_time", 0L)
    fun getLastPopupTime(): Long = lastPopupTime.value

    /** Which packages need a secure environment, kept per package version (below API 31). */
    private val supportInfoList = pref("support_info_list", emptyList<SupportInfo>())
    fun supportInfoList() = supportInfoList
    fun getLowApiSupportInfoList() = supportInfoList

    // ---- process and lifecycle ----

    val foregroundFlag = mem(false)
    val foregroundState get() = foregroundFlag
    fun foregroundState() = foregroundFlag
    val startedState = mem(false)
    val processExistFlag = mem(false)
    /** BiManager raises it once its start is done; NewUserHelper then fetches the user info again. */
    val appStartedState get() = serviceEnabled

    /** Total and free storage, read when first asked for. */
    val storageInfoState by lazy { mem(StorageInfoProvider.getRomInfo(app)) }
    private val dataReady = MutableStateFlow(false)
    fun dataReadyFlow() = dataReady

    // ---- A/B groups ----

    val abTestType = pref("ab_test_type", "")
    fun abTestType() = abTestType
    fun abGroup() = abTestType
    val abGroupState get() = abTestType
    private val abGroups = pref("ab_groups", emptySet<String>())
    fun abGroups() = abGroups
    fun abGroupSet() = abGroups
    private val abGroupRequestTime = pref("ab_group_request_time", 0L)
    fun abGroupRequestTime() = abGroupRequestTime
    private val abReopenPending = pref("ab_reopen_pending", false)
    fun abReopenPending() = abReopenPending
    private val dailyReopenReported = pref("daily_reopen_reported", false)
    fun dailyReopenReported() = dailyReopenReported
    private val abRefreshPending = pref("ab_refresh_pending", false)
    fun abRefreshPending() = abRefreshPending
    private val abTestFlag = pref("ab_test_flag", false)
    fun abTestFlag() = abTestFlag
    private val userTagGroupSet = pref("user_tag_group_set", emptySet<String>())
    fun userTagGroupSet() = userTagGroupSet
    private val localAbGroupSet = pref("local_ab_group_set", emptySet<String>())
    fun localAbGroupSet() = localAbGroupSet
    fun abFlags() = localAbGroupSet

    // ---- ids, country and attribution ----

    private val gaid = pref("gaid", "")
    fun gaid() = gaid
    fun gaidEntry() = gaid
    val gaidState get() = gaid
    private val appSetId = pref("app_set_id", "")
    fun appSetId() = appSetId
    fun appSetIdEntry() = appSetId
    private val ipCountry = pref("ip_country", "")
    fun ipCountry() = ipCountry
    fun getIpCountry() = ipCountry
    fun ip() = ipCountry
    val ipCountryState get() = ipCountry
    private val userCountry = pref("user_country", "")
    fun userCountry() = userCountry
    private val ipApiConfig = pref("ip_api_config", "")
    fun getIpApiConfig() = ipApiConfig
    fun did() = biDeviceId
    val didState get() = biDeviceId
    private val ssid = pref("ssid", "")
    fun ssid() = ssid
    val ssidState get() = ssid

    /** AppLog starts by itself once the server's new-user info is stored (the first start waits for it). */
    fun token() = newUserInfo
    val autoStartState get() = newUserInfo
    private val uvTag = pref("uv_tag", "")
    fun uvTag() = uvTag
    val adUvTagState get() = uvTag
    val attributionJson = pref("attribution_json", "")

    /** The attribution that attributionJson holds, read as an object. */
    private val deviceAttribution = pref<DeviceAttribution?>("attribution_json", null)
    fun deviceAttribution() = deviceAttribution
    val singularId = pref("singular_id", "")
    val optOutStatus = pref("opt_out_status", 0)
    val remoteCampaignId = pref("remote_campaign_id", "")
    val strategyLabel = pref("strategy_label", "")
    val lastNuserId = pref("last_nuser_id", "")
    val strategyList = pref("strategy_list", "")
    val pendingParams = pref("pending_params", "")
    val teStatus = pref("te_status", 0)
    val nonAdPackageName = pref("non_ad_package_name", "")

    // ---- remote config and reporting ----

    /** The DNS settings from remote config; empty means the default resolvers. */
    private val dnsConfig = pref("dns_config", "")
    fun dnsConfig() = dnsConfig
    private val dynamicInfoJson = pref("dynamic_info", "")
    fun getDynamicInfoJson() = dynamicInfoJson
    private val microGPackageList = pref("micro_g_package_list", emptyList<String>())
    fun microGPackageList() = microGPackageList
    private val microGListRequestTime = pref("micro_g_list_request_time", 0L)
    fun microGListRequestTime() = microGListRequestTime
    private val biEnabled = pref("bi_enabled", true)
    fun biReportEnabled() = biEnabled

    /** Told each time the VIP state changes; observers read it anew. */
    private val vipState = mem(0)
    fun getVipState() = vipState
    val vipChangedFlow get() = vipState

    // ---- app version, ads and purchases ----

    /** The versionCode of the installed app. */
    fun versionCode(): Int = packageInfo().versionCode
    fun versionName(): String = packageInfo().versionName ?: ""
    fun compVersionInfo(): Context = app

    /** AppLog's channel is the version code and name, e.g. "554_4.6.4". */
    val appKey: String get() = versionCode().toString()
    val channel: String get() = versionName()
    fun vmInfo(): Context = app

    @Suppress("DEPRECATION")
    private fun packageInfo() = app.packageManager.getPackageInfo(app.packageName, 0)

    /** Ads may be requested once the user has agreed. */
    fun canRequestAds(): Boolean = agreed.value
    private val bannerCacheEnabled = pref("banner_cache_enabled", true)
    fun isBannerCacheEnabled(): Boolean = bannerCacheEnabled.value
    fun getOpenInstallDataStore() = OpenInstallStore

    object OpenInstallStore {
        val uv: String get() = uvTag.value
    }

    private val subsSkus = pref("subs_skus", emptySet<String>())
    val skuStore = SkuStore

    object SkuStore {
        var skus: Set<String>
            get() = subsSkus.value
            set(value) {
                subsSkus.value = value
            }
    }

    private inline fun <reified T> pref(key: String, defaultValue: T): StoreValue<T> =
        PrefValue(key, defaultValue, object : TypeToken<T>() {}.type)

    private fun <T> mem(defaultValue: T): StoreValue<T> = MemValue(defaultValue)

    /** A value in the preferences file: numbers, flags and text as themselves, the rest as JSON. */
    private class PrefValue<T>(private val key: String, defaultValue: T, private val type: Type) :
        StoreValue<T>(defaultValue) {

        init {
            prefsByKey.getOrPut(key) { mutableListOf() }.add(this)
        }

        private fun reload() = changed(getValue())

        @Suppress("UNCHECKED_CAST")
        override fun getValue(): T {
            val sp = prefs()
            if (!sp.contains(key)) return defaultValue
            return when (type) {
                java.lang.Boolean::class.java -> sp.getBoolean(key, false)
                java.lang.Integer::class.java -> sp.getInt(key, 0)
                java.lang.Long::class.java -> sp.getLong(key, 0L)
                java.lang.Float::class.java -> sp.getFloat(key, 0f)
                String::class.java -> sp.getString(key, null)
                else -> gson.fromJson(sp.getString(key, null), type)
            } as T
        }

        override fun setValue(value: T) {
            if (value == getValue() && prefs().contains(key)) return
            val editor = prefs().edit()
            when (value) {
                null -> editor.remove(key)
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is String -> editor.putString(key, value)
                else -> editor.putString(key, gson.toJson(value, type))
            }
            editor.apply()
            changed(value)
            prefsByKey[key]?.forEach { if (it !== this) it.reload() }
        }
    }

    /** A value that lasts as long as the process. */
    private class MemValue<T>(defaultValue: T) : StoreValue<T>(defaultValue) {
        @Volatile
        private var current: T = defaultValue

        override fun getValue(): T = current

        override fun setValue(value: T) {
            if (value == current) return
            current = value
            changed(value)
        }
    }
}
