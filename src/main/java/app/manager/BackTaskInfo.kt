package app.manager

import android.graphics.drawable.Drawable

/**
 * Mutable holder for one app's details; fields stay empty, zero or null until a setter runs.
 */
class BackTaskInfo {
    private var appIcon: Drawable? = null

    private var appName: String = ""

    private var packageName: String = ""

    private var uid = 0

    private var memorySize = 0f

    private var iconPath: String = ""

    fun getAppName(): String = appName

    fun getIconPath(): String = iconPath

    fun getMemorySize(): Float = memorySize

    fun getPackageName(): String = packageName

    fun getUid(): Int = uid

    fun setAppIcon(appIcon: Drawable?) {
        this.appIcon = appIcon
    }

    fun setAppName(appName: String) {
        this.appName = appName
    }

    fun setIconPath(iconPath: String) {
        this.iconPath = iconPath
    }

    fun setMemorySize(memorySize: Float) {
        this.memorySize = memorySize
    }

    fun setPackageName(packageName: String) {
        this.packageName = packageName
    }

    fun setUid(uid: Int) {
        this.uid = uid
    }

    /**
     * appIcon prints through the Drawable's own toString, not as image data.
     */
    override fun toString(): String {
        return "BackTaskInfo(appIcon=$appIcon, appName=$appName, packageName=$packageName, uid=$uid, memorySize=$memorySize, iconPath=$iconPath)"
    }

}
