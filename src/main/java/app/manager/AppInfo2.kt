/*
 * Models an installed or imported app for list display and converts it into AppInfo records.
 * fromApplicationInfo builds one from the package manager label, a cached icon path and a sort
 * letter. withIcon and withoutIcon copy it while switching the type or dropping the Drawable. The
 * to*Record methods fill an AppInfo whose gameType depends on the source: "5" for plugin and apk
 * records, "6" for imported ones and "1" for local apks. SortInfo holds the grouping letter plus
 * first and last flags for list sections.
 */
package app.manager

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.applist.LetterSorter
import com.galtenor.kxqp.util.InitHelper
import com.galtenor.kxqp.util.ApkPathHelper
import java.io.Serializable

/**
 * gameId defaults to the hash of packageName followed by appName, e.g. "a" and "b" give
 * "ab".hashCode() = 97*31+98 = 3105. type defaults to 2, so isTypeOne is true only for copies made
 * by withIcon or built with an explicit 1.
 */
class AppInfo2(
    private val type: Int = 2,
    @JvmField val packageName: String,
    @JvmField val appName: String = "",
    @JvmField var icon: Drawable? = null,
    @JvmField val iconSavePath: String,
    private val sort: SortInfo = SortInfo(""),
    private val gameId: String = "${(packageName + appName).hashCode()}",
) : Serializable {

    companion object {

        /**
         * type stays at the default 2 and icon stays null, because no Drawable is loaded here,
         * only the path where the icon is cached.
         */
        fun fromApplicationInfo(context: Context, applicationInfo: ApplicationInfo): AppInfo2 {
            val appName = applicationInfo.loadLabel(context.packageManager).toString()
            val packageName = applicationInfo.packageName
            val iconSavePath = InitHelper.getIconCachePath(context, applicationInfo.packageName)
            val sort = SortInfo(LetterSorter.getInstance().getSortLetters(appName))
            return AppInfo2(
                packageName = packageName,
                appName = appName,
                iconSavePath = iconSavePath,
                sort = sort
            )
        }
    }

    /**
     * Copy that keeps type, sort and gameId but drops the Drawable.
     */
    fun withoutIcon(): AppInfo2 {
        return AppInfo2(
            type, packageName, appName, null, iconSavePath, sort, gameId
        )
    }

    /**
     * Copy that forces type 1 and keeps the current icon, so isTypeOne becomes true on the result.
     */
    fun withIcon(): AppInfo2 {
        return AppInfo2(1, packageName, appName, icon, iconSavePath, sort, gameId)
    }

    fun getSort(): SortInfo = sort

    fun isTypeOne(): Boolean = type == 1

    private fun buildRecord(uid: Int): AppInfo {
        return AppInfo().apply {
            this.gameId = this@AppInfo2.gameId
            this.packageName = this@AppInfo2.packageName
            this.appName = this@AppInfo2.appName
            this.iconPath = iconSavePath
            // Decodes the icon file on every call. BitmapFactory.decodeFile returns null when the
            // file is missing or unreadable, which leaves a BitmapDrawable with no bitmap.
            this.appIcon = BitmapDrawable(BitmapFactory.decodeFile(iconSavePath))
            this.uid = uid
        }
    }

    /**
     * Unlike buildRecord, this sets path to the apk and leaves appIcon unset, so nothing is read
     * from disk.
     */
    private fun buildApkRecord(apkPath: String, uid: Int): AppInfo {
        return AppInfo().apply {
            this.gameId = this@AppInfo2.gameId
            this.packageName = this@AppInfo2.packageName
            this.appName = this@AppInfo2.appName
            this.path = apkPath
            this.iconPath = iconSavePath
            this.uid = uid
        }
    }

    /**
     * path becomes the plugin directory for packageName; gameType "5" is shared with toApkRecord.
     */
    fun toAppRecord(context: Context, uid: Int = 0): AppInfo {
        // Only this conversion goes through buildRecord, so it is the only one that decodes the
        // icon bitmap. uid defaults to 0.
        return buildRecord(uid).apply {
            this.path = ApkPathHelper.getPluginDir(context, this@AppInfo2.packageName)
            this.gameType = "5"
        }
    }

    fun toImportedRecord(uid: Int, apkPath: String): AppInfo {
        return buildApkRecord(apkPath, uid).apply {
            this.gameType = "6"
        }
    }

    fun toApkRecord(uid: Int, apkPath: String): AppInfo {
        return buildApkRecord(apkPath, uid).apply {
            this.gameType = "5"
        }
    }

    /**
     * uid is fixed at 0 for local apk records.
     */
    fun toLocalApkRecord(apkPath: String): AppInfo {
        return buildApkRecord(apkPath, 0).apply {
            this.gameType = "1"
        }
    }

    override fun toString(): String {
        return "AppInfo{" + "type=" + type + ", packageName='" + packageName + '\'' + ", " +
            "appName='" + appName + '\'' + ", icon=" + icon + ", iconSavePath='" + iconSavePath + '\'' + ", gameId=" +
            "'" + gameId + '\'' + ", sort=" + sort + '}'
    }

    /**
     * sortLetter is set only at construction. The first and last flags start false and change only
     * through their setters.
     */
    class SortInfo(private var sortLetter: String) : Serializable {

        private var isFirst: Boolean = false

        private var isLast: Boolean = false

        fun getSortLetter(): String = sortLetter

        fun isFirst(): Boolean = isFirst

        fun isLast(): Boolean = isLast

        fun setFirst(first: Boolean) {
            isFirst = first
        }

        fun setLast(last: Boolean) {
            isLast = last
        }

        override fun toString(): String {
            return "Sort{" + "sortLetter='" + sortLetter + '\'' + ", isFirst=" + isFirst + ", isLast=" + isLast + '}'
        }
    }
}
