package banner

import app.permissions.MiuiPermissionSettings
import app.permissions.VivoPermissionSettings
import app.settings.AppSettingsLauncher
import app.settings.PermissionFlow

/**
 * The banner (floating notification) permission flow (id 2), set in the phone maker's permission
 * editor.
 */
class BannerPermission : PermissionFlow {
    override val id = 2

    override val launchers: List<AppSettingsLauncher>
        get() = listOf(VivoPermissionSettings, MiuiPermissionSettings)
}
