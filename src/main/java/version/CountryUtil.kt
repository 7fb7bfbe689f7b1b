package version

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

/**
 * The user's country as an upper-case ISO code: the SIM's, else the network's, else the locale's.
 */
object CountryUtil {
    fun getCountryCode(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val code = listOf(tm?.simCountryIso, tm?.networkCountryIso, Locale.getDefault().country)
            .firstOrNull { !it.isNullOrEmpty() }
        return code.orEmpty().uppercase(Locale.ROOT)
    }
}
