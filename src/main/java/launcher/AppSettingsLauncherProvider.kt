package launcher

import app.permissions.PermissionSettings
import app.settings.AppSettingsLauncher
import java.util.function.Supplier

/**
 * Hands out the settings launcher of this device's permission flow (Vivo or Miui), or null where
 * the device has none.
 */
object AppSettingsLauncherProvider {
    val instance: Supplier<AppSettingsLauncher?> = Supplier { PermissionSettings().primaryLauncher }
}
