/*
 * Wraps SharedPreferences access behind an allow-list of file names. getSpPreferences is the gate:
 * it returns null for a null context, an empty name or an unlisted file, and every typed getter
 * and putter goes through it. On rejection, getters fall back to the caller's default and putters
 * do nothing, so no call throws for a bad file. Writes use apply, so they are queued rather than
 * committed before return. getSpValue and putSpValue dispatch on the runtime type of the value.
 * openSharedPrefs opens any name without the check.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log
import app.meldara.ConfigPrefKeys
import app.meldara.StatePrefKeys
import com.galtenor.kxqp.datastore.DataStore

object SpManager {

    // Only these preference files may be opened through getSpPreferences.
    private val allowedSpFiles = listOf(
        "app_position",
        "admob_award",
        "free_vip_sp",
        "sundry_config",
        "splash_config_new",
        "permission_config",
        "check_notification_permission",
        "pl_version_config",
        "pkg_list_for_b64",
        "statistic_flag",
        "statistic",
        "user_phone_info",
        "hello",
        "app_info",
        "privacy_rights",
        "obb_config",
        "global_config_from_server",

        "assistant_config",
        "pay_config",
        "user_info",
        "vm_flag_config",
        "pri_update",
        "zendesk_config",
        "app_update_config",
        "reward_config",
        "adSwitcher",
        "adSwitcherTime",
        "activity_config",
        "sp_incompatible_broadcast",
        "grade_config",
        "background_popup",
        "fake_device_info",
        "function_switch",
        "switch_permission",
        "push_config",
        "vm_plugin_config",
        "sp_app_guide",
        "domain_fetcher",
        "special_logic_config",
        "extractInfo",
        "doa_config",
        "low_api_config",
        "lock_app",
        "debug_config",
        "ip_config",
        "mc_config",
        "local_splash_config",
        "support_config",
        "global_config",
        "parallel_ad",
        "UPLOADTIME",
        ConfigPrefKeys.getSpFileName(),
        StatePrefKeys.getSpFileName()
    )

    @JvmStatic
    fun getSpPreferences(context: Context?, spFileName: String): SharedPreferences? {
        // A null context or an empty name yields null before the list is consulted.
        if (context == null || TextUtils.isEmpty(spFileName)) {
            return null
        }
        if (!allowedSpFiles.contains(spFileName)) {
            // Unlisted names are logged and rejected rather than opened.
            Log.e("SpManager", "getSpObject invalid $spFileName")
            return null
        }

        // The application context is preferred. When it is null, DataStore's app context is used,
        // and if that is also null, the result is null.
        val appContext = context.applicationContext
        return (appContext ?: DataStore.getAppContext())?.getSharedPreferences(
            spFileName,
            Context.MODE_PRIVATE
        )
    }

    @JvmStatic
    fun getSpBoolean(ctx: Context?, spFileName: String, spKey: String, defaultValue: Boolean): Boolean {
        // The default is returned both when the file is rejected and when the key is absent. A
        // value stored under the key with another type makes SharedPreferences throw
        // ClassCastException.
        return getSpPreferences(ctx, spFileName)
            ?.getBoolean(spKey, defaultValue)
            ?: defaultValue
    }

    @JvmStatic
    fun removeSpValue(ctx: Context?, spFileName: String, spKey: String) {
        // Removing a missing key is a no-op. The removal is applied asynchronously.
        getSpPreferences(ctx, spFileName)
            ?.edit()
            ?.remove(spKey)
            ?.apply()
    }

    @JvmStatic
    fun getSpInt(ctx: Context?, spFileName: String, spKey: String, defaultValue: Int): Int {
        return getSpPreferences(ctx, spFileName)
            ?.getInt(spKey, defaultValue)
            ?: defaultValue
    }

    /**
     * Follows the same fallback rules as getSpInt.
     */
    fun getSpFloat(ctx: Context?, spFileName: String, spKey: String, defaultValue: Float): Float {
        return getSpPreferences(ctx, spFileName)
            ?.getFloat(spKey, defaultValue)
            ?: defaultValue
    }

    @JvmStatic
    fun getSpLong(ctx: Context?, spFileName: String, spKey: String, defaultValue: Long): Long {
        return getSpPreferences(ctx, spFileName)
            ?.getLong(spKey, defaultValue)
            ?: defaultValue
    }

    @JvmStatic
    fun <T : Any> getSpValue(context: Context, spFileName: String, key: String, defaultValue: T): T {
        // The default's runtime type picks the reader. For example, a default of 0L reads a Long,
        // while 0 reads an Int, so it must match how the value was stored. Unsupported types such
        // as Double return the default without reading. A Set default is assumed to hold strings.
        return when(defaultValue) {
            is Boolean -> getSpBoolean(context, spFileName, key, defaultValue) as T
            is Float -> getSpFloat(context, spFileName, key, defaultValue) as T
            is Int -> getSpInt(context, spFileName, key, defaultValue) as T
            is Long -> getSpLong(context, spFileName, key, defaultValue) as T
            is String -> getSpString(context, spFileName, key, defaultValue) as T
            is Set<*> -> getSpStringSet(context, spFileName, key, defaultValue as Set<String>) as T
            else -> defaultValue
        }
    }

    /**
     * Uses the given context as is and skips the allow-list, so any file name opens.
     */
    fun openSharedPrefs(context: Context, spFileName: String): SharedPreferences {
        return context.getSharedPreferences(spFileName, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getSpStringSet(
        ctx: Context?,
        spFileName: String,
        spKey: String,
        defaultValue: Set<String>
    ): Set<String> {
        // SharedPreferences may return the set it holds internally, so callers should not modify
        // the result.
        return getSpPreferences(ctx, spFileName)
            ?.getStringSet(spKey, defaultValue)
            ?: defaultValue
    }

    @JvmStatic
    fun getSpString(ctx: Context?, spFileName: String, spKey: String, defaultValue: String): String {
        // Because the default is non-null, the result is the stored string or the default, never
        // null.
        return getSpPreferences(ctx, spFileName)
            ?.getString(spKey, defaultValue)
            ?: defaultValue
    }

    @JvmStatic
    fun putSpBoolean(ctx: Context?, spFileName: String, spKey: String, spValue: Boolean) {
        // Silently does nothing when getSpPreferences rejects the file.
        getSpPreferences(ctx, spFileName)
            ?.edit()
            ?.putBoolean(spKey, spValue)
            ?.apply()
    }

    @JvmStatic
    fun putSpInt(ctx: Context?, spFileName: String, spKey: String, spValue: Int) {
        getSpPreferences(ctx, spFileName)
            ?.edit()
            ?.putInt(spKey, spValue)
            ?.apply()
    }

    fun putSpFloat(ctx: Context?, spFileName: String, spKey: String, spValue: Float) {
        getSpPreferences(ctx, spFileName)
            ?.edit()
            ?.putFloat(spKey, spValue)
            ?.apply()
    }

    @JvmStatic
    fun putSpLong(ctx: Context?, spFileName: String, spKey: String, spValue: Long) {
        getSpPreferences(ctx, spFileName)
            ?.edit()
            ?.putLong(spKey, spValue)
            ?.apply()
    }

    @JvmStatic
    fun <T : Any> putSpValue(context: Context, spFileName: String, key: String, value: T) {
        // Values of unsupported types, such as Double, are silently not written. A Set is assumed
        // to hold strings.
        when(value) {
            is Boolean -> putSpBoolean(context, spFileName, key, value)
            is Float -> putSpFloat(context, spFileName, key, value)
            is Int -> putSpInt(context, spFileName, key, value)
            is Long -> putSpLong(context, spFileName, key, value)
            is String -> putSpString(context, spFileName, key, value)
            is Set<*> -> putSpStringSet(context, spFileName, key, value as Set<String>)
        }
    }

    @JvmStatic
    fun putSpStringSet(ctx: Context?, spFileName: String, spKey: String, spValue: Set<String>) {
        getSpPreferences(ctx, spFileName)
            ?.edit()
            ?.putStringSet(spKey, spValue)
            ?.apply()
    }

    @JvmStatic
    fun putSpString(ctx: Context?, spFileName: String, spKey: String, spValue: String) {
        // The stored string replaces any previous value of any type under spKey.
        getSpPreferences(ctx, spFileName)
            ?.edit()
            ?.putString(spKey, spValue)
            ?.apply()
    }
}
