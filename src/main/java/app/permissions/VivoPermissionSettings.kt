/*
 * A permission-settings variant that applies when the device brand is VIVO, ignoring case. It
 * reads the state from the vivo permission-manager content provider's start_bg_activity entry for
 * this package and maps it to the shared 0/1/2 codes; it falls back to the base result only when
 * the query throws. The fallback intent is chosen from the soft-permission detail screen first,
 * then the purview tab screen with tabId 1.
 */
package app.permissions

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import device.BaseDeviceInfo

object VivoPermissionSettings : PermissionSettings() {
    private fun buildSoftPermissionDetailIntent(context: Context): Intent {
        return Intent().apply {
            component = ComponentName(
                "com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"
            )
            putExtra("packagename", context.packageName)
        }
    }

    private fun buildPurviewTabIntent(context: Context): Intent {
        return Intent().apply {
            component = ComponentName(
                "com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.PurviewTabActivity"
            )
            putExtra("packagename", context.packageName)
            putExtra("tabId", 1)
        }
    }

    override val isAvailable: Boolean
        get() = BaseDeviceInfo.getBrand().equals("VIVO", ignoreCase = true)

    @SuppressLint("Range")
    override fun getPermissionState(context: Context): Int {
        return runCatching {
            val uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity")
            val selection = "pkgname = ?"
            val selectionArgs = arrayOf(context.packageName)
            val cursor = context.contentResolver.query(uri, null, selection, selectionArgs, null)
            // A null cursor and an empty result both yield 0, which the mapping below turns into
            // 2.
            val switchState = cursor?.use {
                val result = if (it.moveToFirst()) {
                    it.getInt(it.getColumnIndex("currentstate"))
                } else 0
                it.close()
                result
            } ?: 0
            // Provider value 0 maps to 2 and 1 maps to 1; any other value, such as 5, yields 0.
            return when (switchState) {
                0 -> 2
                1 -> 1
                else -> 0
            }
        }.getOrElse {
            it.printStackTrace()
            super.getPermissionState(context)
        }
    }

    override fun fallbackIntent(context: Context): Intent =
        buildIntentFromCandidates(
            context,
            listOf(
                { buildSoftPermissionDetailIntent(context) },
                { buildPurviewTabIntent(context) }
            )
        )
}
