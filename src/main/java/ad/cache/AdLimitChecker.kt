package ad.cache

import android.content.Context
import com.galtenor.kxqp.ads.util.AdManager
import java.util.Calendar

/**
 * Frequency limits of the banner places, per the server's place settings: a place shows at most
 * once per refresh interval, and the banner cache is refilled at most retry-count times a day.
 * Each check that passes counts as a show or a fill.
 */
object AdLimitChecker {
    private const val PREFS = "adSwitcherTime"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun isShowLimited(context: Context, placeId: Int): Boolean {
        val key = "banner_show_time_$placeId"
        val now = System.currentTimeMillis()
        val last = prefs(context).getLong(key, 0L)
        if (last != 0L && Math.abs(now - last) < AdManager.getRefreshDelay(context, placeId)) return true
        prefs(context).edit().putLong(key, now).apply()
        return false
    }

    fun isCacheLimited(context: Context): Boolean {
        val day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        val timePrefs = prefs(context)
        val count = if (timePrefs.getInt("banner_fill_day", -1) == day) timePrefs.getInt("banner_fill_count", 0) else 0
        if (count >= AdManager.getRetryCount(context, 11)) return true
        timePrefs.edit().putInt("banner_fill_day", day).putInt("banner_fill_count", count + 1).apply()
        return false
    }
}
