package common

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration

/** What kind of device the app runs on. */
object DeviceUtil {
    /** A television: the system runs in its TV mode. */
    fun isTvDevice(context: Context): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        return uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }
}
