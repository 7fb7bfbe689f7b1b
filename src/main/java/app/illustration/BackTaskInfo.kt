/*
 * Mutable holder for a background task's icon, name, package, uid, memory size and icon path, with
 * a `toString` that prints each field.
 */
package app.illustration

import android.graphics.drawable.Drawable

class BackTaskInfo {
    var appIcon: Drawable? = null
    var appName: String = ""
    var packageName: String = ""
    var uid = 0
    var memorySize = 0f
    var iconPath: String = ""

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("BackTaskInfo").append("(")
        sb.append("appIcon=").append(appIcon).append(", ")
        sb.append("appName=").append(appName).append(", ")
        sb.append("packageName=").append(packageName).append(", ")
        sb.append("uid=").append(uid).append(", ")
        sb.append("memorySize=").append(memorySize).append(", ")
        sb.append("iconPath=").append(iconPath)
        sb.append(")")
        return sb.toString()
    }
}
