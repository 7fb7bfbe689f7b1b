package notification

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import app.settings.AppSettingsLauncher
import app.settings.PermissionFlow

/**
 * The notification permission flow (id 1): state from the system, and the app's notification
 * settings page.
 */
class NotificationPermission : PermissionFlow {
    override val id = 1

    override val launchers: List<AppSettingsLauncher>
        get() = listOf(NotificationSettingsLauncher)

    object NotificationSettingsLauncher : AppSettingsLauncher {
        override val isAvailable: Boolean
            get() = true

        override fun getPermissionState(context: Context): Int =
            if (NotificationManagerCompat.from(context).areNotificationsEnabled()) 2 else 1

        override fun fallbackIntent(context: Context): Intent =
            buildIntentFromCandidates(context, listOf({
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                } else null
            }))
    }
}
