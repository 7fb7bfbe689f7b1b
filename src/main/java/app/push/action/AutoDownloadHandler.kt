package app.push.action

import android.content.Context
import app.downloaded.AppListManager
import com.galtenor.kxqp.push.model.PushData
import com.galtenor.kxqp.util.AutoStartLauncher

/**
 * Handles type=3: auto download notification.
 *
 * Behavior: finds the app info by uid and package, triggers AutoStartLauncher,
 * and does NOT start PushLandingActivity — this is a silent action.
 */
class AutoDownloadHandler : PushAction {

    override fun matches(context: Context, pushData: PushData): Boolean {
        if (pushData.type != 3) return false
        // An empty package is rejected before the list lookup.
        if (pushData.clickPkg.isNullOrEmpty()) return false

        // Check if the app is present in the download list.
        val appInfo = AppListManager.getInstance(context)
            .findApp(pushData.uid, pushData.clickPkg)
        return appInfo != null
    }

    override fun handle(context: Context, pushData: PushData): Boolean {
        if (!matches(context, pushData)) return false

        // The lookup is repeated because matches keeps no result. The app may be gone by now,
        // hence the null check.
        val appInfo = AppListManager.getInstance(context)
            .findApp(pushData.uid, pushData.clickPkg)

        if (appInfo != null) {
            // Only reached for an app found in the download list for this uid and package.
            AutoStartLauncher.autoStartAppInfo(context, appInfo, "notification_auto")
            return true
        }

        return false
    }
}
