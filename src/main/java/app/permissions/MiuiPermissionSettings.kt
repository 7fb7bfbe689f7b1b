/*
 * A permission-settings variant that applies when the manufacturer is RedMi, ignoring case. It
 * gets the state from a reflective app-ops check for this app's uid and package, mapped to 1 or 2,
 * and uses the base result when that check yields no Int or throws. The fallback intent is picked
 * from two security-center permission editor activities, which buildIntentFromCandidates tries in
 * list order.
 */
package app.permissions

import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Process.myUid
import device.BaseDeviceInfo

object MiuiPermissionSettings : PermissionSettings() {
    private fun buildPermissionsEditorIntent(context: Context): Intent {
        return Intent().apply {
            component = ComponentName(
                "com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity"
            )
            putExtra("extra_pkgname", context.packageName)
        }
    }

    private fun buildAppPermissionsEditorIntent(context: Context): Intent {
        return Intent().apply {
            setClassName(
                "com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
            )
            putExtra("extra_pkgname", context.packageName)
        }
    }

    override val isAvailable: Boolean
        get() = BaseDeviceInfo.getManufacturer().equals("RedMi", ignoreCase = true)

    override fun getPermissionState(context: Context): Int {
        // Both returns in this block exit getPermissionState directly because runCatching is
        // inline; getOrElse runs only when something throws.
        return runCatching {
            val op = 10021
            val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            // checkOpNoThrow is looked up by reflection with an (int, int, String) signature; if
            // it is absent, getMethod throws and control lands in getOrElse.
            val method = appOps.javaClass.getMethod(
                "checkOpNoThrow",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java
            )
            val result = method.invoke(appOps, op, myUid(), context.packageName) as? Int
            if (result != null) {
                // Any nonzero mode maps to 1 and mode 0 maps to 2; for example, result 3 gives 1.
                return if (result != 0) 1 else 2
            }

            // This is reached when invoke returns null or something that is not an Int.
            return super.getPermissionState(context)
        }.getOrElse {
            it.printStackTrace()
            super.getPermissionState(context)
        }
    }

    override fun fallbackIntent(context: Context): Intent =
        buildIntentFromCandidates(
            context,
            listOf(
                { buildPermissionsEditorIntent(context) },
                { buildAppPermissionsEditorIntent(context) }
            )
        )
}
