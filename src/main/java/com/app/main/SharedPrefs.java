package com.app.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Static helpers over named preference files. Every call is a no-op, or returns defValue, when
 * context is null, spName is empty or spName is not in allowedPrefNames.
 */
public class SharedPrefs {

    /**
     * Only these file names are accepted. For a name missing here, writes are silently dropped and
     * reads always return the default, so a new file must be added to this list.
     */
    private static final String[] allowedPrefNames = new String[]{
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
            "switch_permission"
    };

    /**
     * The put methods use apply(). The value is visible to readers at once and written to disk in
     * the background, and callers get no success result.
     */
    public static void putBoolean2(Context context, String spName, String key, boolean value) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public static void putInt2(Context context, String spName, String key, int value) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    public static void putString3(Context context, String spName, String key, String value) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    public static void putFloat2(Context context, String spName, String key, float value) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            sp.edit().putFloat(key, value).apply();
        }
    }

    public static void putLong2(Context context, String spName, String key, long value) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }

    public static void putStringSet2(Context context, String spName, String key, Set<String> value) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            sp.edit().putStringSet(key, value).apply();
        }
    }

    /**
     * Returns a boxed Boolean, but both paths return a primitive, so the result is never null.
     */
    public static Boolean getBoolean(Context context, String spName, String key, boolean defValue) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            return sp.getBoolean(key, defValue);
        }
        return defValue;
    }

    public static int getInt(Context context, String spName, String key, int defValue) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            return sp.getInt(key, defValue);
        }
        return defValue;
    }

    public static String getString(Context context, String spName, String key, String defValue) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            return sp.getString(key, defValue);
        }
        return defValue;
    }

    public static float getFloat(Context context, String spName, String key, float defValue) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            return sp.getFloat(key, defValue);
        }
        return defValue;
    }

    public static long getLong(Context context, String spName, String key, long defValue) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            return sp.getLong(key, defValue);
        }
        return defValue;
    }

    public static Set<String> getStringSet(Context context, String spName, String key, Set<String> defValue) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            return sp.getStringSet(key, defValue);
        }
        return defValue;
    }

    public static void remove2(Context context, String spName, String key) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }

    /**
     * Resolves the file through the application context with MODE_PRIVATE, so the caller's Context
     * is not what gets used. The allowlist is scanned linearly on every call.
     */
    private static SharedPreferences getPreferences(Context context, String spName) {
        if (context != null && !TextUtils.isEmpty(spName)) {
            List<String> list = Arrays.asList(allowedPrefNames);
            if (!list.contains(spName)){
                // Rejected names are only logged under "SpManager", and callers cannot distinguish
                // a rejection from a missing key.
                Log.e("SpManager", "getSpObject invalid " + spName);
                return null;
            }
            return context.getApplicationContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
        }
        return null;
    }
}
