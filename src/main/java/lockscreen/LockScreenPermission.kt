package lockscreen

import app.permissions.MiuiPermissionSettings
import app.permissions.VivoPermissionSettings
import app.settings.AppSettingsLauncher
import app.settings.PermissionFlow

/**
 * The lock-screen notification permission flow (id 4), set in the phone maker's permission
 * editor.
 */
class LockScreenPermission : PermissionFlow {
    override val id = 4

    override val launchers: List<AppSettingsLauncher>
        get() = listOf(VivoPermissionSettings, MiuiPermissionSettings)
}
