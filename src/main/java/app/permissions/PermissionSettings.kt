/*
 * A base permission-flow launcher with id 8 that reports itself unavailable and state 0, falls
 * back to the generic settings intent, and lists the Vivo and MIUI variants as its launchers.
 */
package app.permissions

import android.content.Context
import android.content.Intent
import app.settings.AppSettingsLauncher
import app.settings.PermissionFlow

open class PermissionSettings : AppSettingsLauncher, PermissionFlow {
    override val id = 8

    override val isAvailable: Boolean
        get() = false

    override fun getPermissionState(context: Context): Int = 0

    override fun fallbackIntent(context: Context): Intent = settingsIntent(context)

    override val launchers: List<AppSettingsLauncher>
        get() = listOf(VivoPermissionSettings, MiuiPermissionSettings)
}
