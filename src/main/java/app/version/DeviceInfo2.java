/*
 * Static helpers read facts about the device and locale: user agent, Android ID, SIM country,
 * locale parts, build device and product names, and display metrics. The locale helpers all read
 * the first entry of the default locale list. Most string getters fall back to an empty string
 * rather than returning null.
 */
package app.version;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.LocaleListCompat;

import device.BaseDeviceInfo;
import java.util.Locale;

/**
 * Device
 */
public class DeviceInfo2 extends BaseDeviceInfo {

    /**
     * Get user agent
     * @param context Context
     * @return user-agent
     */
    public static String getUserAgent(Context context) {
        String ua = null;
        try {
            // Getting the WebView user agent can throw, so the catch falls back to the http.agent
            // system property.
            ua = WebSettings.getDefaultUserAgent(context);
        } catch (Exception ignored) {
            ua = System.getProperty("http.agent");
        }
        // The system property may also be null, so an empty string keeps the result non-null.
        if(ua == null){
            ua = "";
        }
        return ua;
    }

    public static String getAndroidId(Context context) {
        return BaseDeviceInfo.getAndroidId(context, true);
    }
    
    /**
     * Get SIM country ISO code in upper case
     */
    public static String getSimCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryRegion = tm.getSimCountryIso();
        if (countryRegion == null) {
            countryRegion = "";
        }
        // Upper-casing uses the default locale; for example, "us" becomes "US".
        return countryRegion.toUpperCase();
    }

    /**
     * Get system language name
     *
     * @return like EN_US
     */
    @NonNull
    public static String getLocaleTag() {
        @NonNull String locTag;
        // get(0) returns null when the preferred locale list is empty, which leads to the empty
        // tag below.
        @Nullable Locale l = LocaleListCompat.getDefault().get(0);
        if (l != null) {
            // For language "en" and country "US", this gives "en_US" and then "EN_US". A locale
            // with no country gives "EN_".
            locTag = l.getLanguage() + "_" + l.getCountry();
            locTag = locTag.toUpperCase();
        } else {
            locTag = "";
        }
        return locTag;
    }

    /**
     * Get device name
     * @return device name
     */
    public static String getDeviceName() {
        String device = "";
        try {
            device = Build.DEVICE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }

    /**
     * Get screen parameters
     * @param context Context
     * @return DisplayMetrics
     */
    public static DisplayMetrics getDisplayMetrics2(Context context) {
        // Metrics come from the given context's resources, so they follow that context's
        // configuration.
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Get current language settings
     * @return Locale
     */
    @Nullable
    public static Locale getLocale() {
        // Null when the default locale list is empty.
        return LocaleListCompat.getDefault().get(0);
    }

    /**
     * Get country code
     * @return Country code
     */
    @NonNull
    public static String getCountry() {
        @NonNull String country = "";
        @Nullable Locale l = LocaleListCompat.getDefault().get(0);
        if (l != null) {
            // May be an empty string for a locale that has only a language.
            country = l.getCountry();
        }
        return country;
    }

    /**
     * Get language code
     * @return Language code
     */
    @NonNull
    public static String getLanguage() {
        @NonNull String language = "";
        @Nullable Locale l = LocaleListCompat.getDefault().get(0);
        if (l != null) {
            language = l.getLanguage();
        }
        return language;
    }

    /**
     * Get product name
     * @return product name
     */
    public static String getProductName() {
        String product = "";
        try {
            product = Build.PRODUCT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return product;
    }
}
