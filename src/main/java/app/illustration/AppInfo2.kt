/*
 * Models one app entry (package, label, icon, cached icon path, sort letter, game id) and turns it
 * into `AppInfo` records for different list uses. `Factory.create` builds an entry from an
 * installed `ApplicationInfo` with the default type 2, and `asInstalled` copies it with type 1,
 * which is what `isInstalled` checks. The public conversions build on two private builders: one
 * decodes the icon file from `iconSavePath`, the other sets only the APK path. Each conversion
 * then sets `source` to a fixed code: "5", "6" or "1".
 */
package app.illustration

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.launch.SortLetters
import com.galtenor.app.util.ApkUtils
import com.galtenor.app.util.SystemInfoUtils
import java.io.Serializable

/**
 * The `gameId` default is the hash of `packageName` and `appName` concatenated, worked out once at
 * construction; the copy methods pass it on unchanged.
 */
class AppInfo2(
    private val type: Int = 2,
    @JvmField val packageName: String,
    @JvmField val appName: String = "",
    @JvmField var icon: Drawable? = null,
    @JvmField val iconSavePath: String,
    val sort: SortInfo = SortInfo(""),
    private val gameId: String = "${(packageName + appName).hashCode()}"
) : Serializable {
    companion object Factory {

        /**
         * Leaves `type` at 2, `icon` null and `gameId` at its hashed default; the sort letter
         * comes from `SortLetters` applied to the loaded label.
         */
        fun create(context: Context, applicationInfo: ApplicationInfo): AppInfo2 {
            val appName = applicationInfo.loadLabel(context.packageManager).toString()
            val packageName = applicationInfo.packageName
            val iconPath = SystemInfoUtils.getIconCachePath(context, applicationInfo.packageName)
            val sortLetter = SortLetters.getInstance().getSortLetters(appName)
            val sort = SortInfo(sortLetter)
            return AppInfo2(
                packageName = packageName,
                appName = appName,
                iconSavePath = iconPath,
                sort = sort
            )
        }
    }

    /**
     * Decodes the bitmap from `iconSavePath` on every call, so each call reads the file again.
     */
    private fun toAppItem(uid: Int): AppInfo {
        return AppInfo().also {
            it.gameId = gameId
            it.packageName = packageName
            it.appName = appName
            it.iconPath = iconSavePath
            it.icon = BitmapDrawable(BitmapFactory.decodeFile(iconSavePath))
            it.uid = uid
        }
    }

    /**
     * Unlike `toAppItem`, this sets `apkPath` and leaves the icon drawable unset.
     */
    private fun toApkItem(apkPath: String, uid: Int): AppInfo {
        return AppInfo().also {
            it.gameId = gameId
            it.packageName = packageName
            it.appName = appName
            it.apkPath = apkPath
            it.iconPath = iconSavePath
            it.uid = uid
        }
    }

    /**
     * Returns a new entry with `type` 1 and every other field carried over, including the icon and
     * `gameId`; the original is left as it was.
     */
    fun asInstalled(): AppInfo2 {
        return AppInfo2(
            type = 1,
            packageName = packageName,
            appName = appName,
            iconSavePath = iconSavePath,
            sort = sort,
            gameId = gameId,
            icon = icon
        )
    }

    /**
     * Keeps the same `type` and `gameId` but leaves `icon` at its null default.
     */
    fun withoutIcon(): AppInfo2 {
        return AppInfo2(
            type = type,
            packageName = packageName,
            appName = appName,
            iconSavePath = iconSavePath,
            sort = sort,
            gameId = gameId
        )
    }

    fun isInstalled(): Boolean {
        return type == 1
    }

    /**
     * Looks up the APK path with `ApkUtils` from the package name, on top of the decoded icon, and
     * uses source "5".
     */
    fun toAppItemWithApkPath(context: Context, uid: Int = 0): AppInfo {
        return toAppItem(uid).also {
            it.apkPath = ApkUtils.getApkPath(context, packageName)
            it.source = "5"
        }
    }

    fun toUninstallItem(uid: Int, apkPath: String): AppInfo {
        return toApkItem(apkPath, uid).also {
            it.source = "6"
        }
    }

    fun toInstallApkItem(uid: Int, apkPath: String): AppInfo {
        return toApkItem(apkPath, uid).also {
            it.source = "5"
        }
    }

    fun toApkItemDefault(apkPath: String): AppInfo {
        return toApkItem(apkPath, 0).also {
            it.source = "1"
        }
    }

    override fun toString(): String {
        return "AppInfo{" +
            "type=" + type +
            ", packageName='" + packageName + '\'' +
            ", appName='" + appName + '\'' +
            ", icon=" + icon +
            ", iconSavePath='" + iconSavePath + '\'' +
            ", gameId='" + gameId + '\'' +
            ", sort=" + sort +
            '}'
    }

    /**
     * `isFirst` and `isLast` start false and are changed only from outside this class.
     */
    class SortInfo(
        val sortLetter: String
    ) : Serializable {
        var isFirst: Boolean = false
        var isLast: Boolean = false

        override fun toString(): String {
            return "Sort{" +
                "sortLetter='" + sortLetter + '\'' +
                ", isFirst=" + isFirst +
                ", isLast=" + isLast +
                '}'
        }
    }
}
