/*
 * Holds display data for one background task entry: icon, name, package, uid, memory size and icon
 * path. Strings default to empty and numbers to zero.
 */
package app.manager

import android.graphics.drawable.Drawable

class BackTaskInfo {
    var appIcon: Drawable? = null

    var appName: String = ""

    var packageName: String = ""

    var uid = 0

    var memorySize = 0f

    var iconPath: String = ""

    override fun toString(): String {
        return "BackTaskInfo(appIcon=$appIcon, appName=$appName, packageName=$packageName, uid=$uid, memorySize=$memorySize, iconPath=$iconPath)"
    }

}
