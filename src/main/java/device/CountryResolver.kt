package device

import android.content.Context
import app.version.DeviceInfo2

/** The device's own country: the SIM's, else the system locale's ("" when neither is known). */
object CountryResolver {
    @JvmStatic
    fun getCountry(context: Context): String =
        DeviceInfo2.getSimCountry(context).ifEmpty { DeviceInfo2.getCountry().uppercase() }
}
