package device

import android.content.Context
import android.telephony.TelephonyManager
import app.version.DeviceInfo2

/**
 * Countries the BI attributes report: the mobile network's, and the one this install first saw.
 */
object NetworkInfo {
    private const val PREFS = "network_info"
    private const val KEY_INITIAL_COUNTRY = "initial_country"

    /** The country code of the mobile network (upper case), or "" without one. */
    @JvmStatic
    fun getNetworkCountry(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return tm?.networkCountryIso.orEmpty().uppercase()
    }

    /**
     * The country of the first start, kept from then on: the network's, else the SIM's, else
     * the device locale's.
     */
    @JvmStatic
    fun getInitialCountry(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.getString(KEY_INITIAL_COUNTRY, null)?.takeIf { it.isNotEmpty() }?.let { return it }
        val country = getNetworkCountry(context)
            .ifEmpty { DeviceInfo2.getSimCountry(context).orEmpty().uppercase() }
            .ifEmpty { DeviceInfo2.getCountry().orEmpty().uppercase() }
        prefs.edit().putString(KEY_INITIAL_COUNTRY, country).apply()
        return country
    }
}
