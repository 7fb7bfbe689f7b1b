package notification

import app.settings.AppSettingsLauncher

/**
 * Gives the launcher of the notification permission flow.
 */
object AppListAdapter {
    fun getNotificationLauncher(): AppSettingsLauncher? = NotificationPermission().primaryLauncher
}
