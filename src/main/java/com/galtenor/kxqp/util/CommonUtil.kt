/*
 * Groups small Android helpers used across the app: lifecycle checks for activities and contexts,
 * intent resolution, guarded showing and dismissing of dialogs, process identification, date
 * formatting and locale-based layout tweaks. Two values are shared by every caller in the process.
 * The first is the process name, cached on the first call to getProcessName and reused by
 * getProcessSuffix, isMultiAccountProcess and isGamePluginProcess. The second is the timestamp
 * that isThrottled reads and updates. The liveness checks chain together: isContextDestroyed
 * unwraps a context to an Activity and defers to isActivityDestroyed, and the "alive" variants
 * negate those two.
 */
package com.galtenor.kxqp.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

object CommonUtil {
    /**
     * Shared by all callers of isThrottled; starting at 0 means the first call always passes,
     * because the current epoch time is far more than any window away from it.
     */
    private var lastThrottleTime = 0L

    fun isActivityAlive(activity: Activity?): Boolean {
        return !isActivityDestroyed(activity)
    }

    fun isContextAlive(context: Context?): Boolean {
        return !isContextDestroyed(context)
    }

    /**
     * Null counts as destroyed, and so does an activity that is finishing but not yet destroyed.
     */
    fun isActivityDestroyed(activity: Activity?): Boolean {
        return activity == null || activity.isFinishing || activity.isDestroyed
    }

    @JvmStatic
    fun isContextDestroyed(context: Context?): Boolean {
        // Activity is checked first because an Activity is itself a ContextWrapper. Only one level
        // of wrapping is removed, and any context that doesn't resolve to an Activity, such as the
        // application context, yields null and so counts as destroyed.
        val activity = when (context) {
            is Activity -> context
            is ContextWrapper -> context.baseContext as? Activity
            else -> null
        }
        return isActivityDestroyed(activity)
    }

    @JvmStatic
    fun isIntentResolvable(context: Context, intent: Intent): Boolean {
        // True when at least one activity matches with MATCH_DEFAULT_ONLY. Any exception from the
        // package manager is printed and treated as not resolvable.
        return try {
            intent.let {
                context.packageManager.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY)
            }.isNotEmpty()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    @JvmStatic
    fun dismissDialog(dialog: Dialog?) {
        dialog ?: return

        try {
            if (!dialog.isShowing) return
            // A decor view with no window token isn't attached to a window, so dismiss is skipped.
            // Exceptions from dismiss are only logged and never reach the caller.
            dialog.window?.decorView?.windowToken ?: return
            dialog.dismiss()
        } catch (e: Exception) {
            Log.e("CommonUtil", "dismissDialog()", e)
        }
    }

    /** The name of this process, e.g. "com.galtenor.multiaccounts:platform.gameplugin". */
    @JvmStatic
    fun getProcessSuffix(): String = getProcessName()

    /** A process of this app other than the main one. */
    @JvmStatic
    fun isSubProcess(processName: String?): Boolean = processName?.contains(':') == true

    /** An isolated process, which has no app data of its own. */
    @JvmStatic
    fun isSandboxed(): Boolean = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P && android.os.Process.isIsolated()

    @JvmStatic
    fun isTesting(): Boolean = ActivityManager.isRunningInTestHarness()

    /** The app's private data directory, under which the clones' plugin files lie. */
    @JvmStatic
    fun getUserDataPath(context: Context): String = context.applicationInfo.dataDir

    /**
     * Shifts the epoch time by diff calendar days in timeZone, then clears the time of day. For
     * example, diff = -1 gives midnight at the start of the previous day and diff = 0 the start of
     * the same day. Calendar handles month and year rollovers.
     */
    fun getDayStartTime(time: Long, diff: Int, timeZone: TimeZone = TimeZone.getDefault()): Date {
        val calendar = Calendar.getInstance(timeZone)
        calendar.time = Date(time)
        calendar.add(Calendar.DAY_OF_MONTH, diff)
        calendar[Calendar.HOUR_OF_DAY] = 0 //设置为0时
        calendar[Calendar.MINUTE] = 0 //设置为0分
        calendar[Calendar.SECOND] = 0 //设置为0秒
        calendar[Calendar.MILLISECOND] = 0 //设置为0毫秒
        return calendar.time
    }

    private lateinit var mProcessName: String
    @JvmStatic
    fun getProcessName(): String {
        // Filled once and reused afterwards; if ProcessNameUtil returns null, the empty string is
        // cached, so later calls don't ask again.
        if (::mProcessName.isInitialized.not()) {
            mProcessName = ProcessNameUtil.getProcessName() ?: ""
        }
        return mProcessName
    }

    /**
     * android.os.SystemProperties中获取属性
     */
    @SuppressLint("PrivateApi")
    @JvmStatic
    fun getSystemProperty(property: String): String {
        // Calls SystemProperties.get(key, default) through reflection, with an empty default. Any
        // failure is logged and also yields the empty string, so callers can't tell a missing
        // property from a failed read.
        return try {
            val clazz = Class.forName("android.os.SystemProperties")
            val method = clazz.getDeclaredMethod(
                "get",
                String::class.java,
                String::class.java
            )
            // 标记可设访问属性
            method.isAccessible = true
            method.invoke(null, property, "") as String
        } catch (e: Exception) {
            SafeLogger.logMessage("CommonUtil", "getStringFromSystemProperties: $e")
            ""
        }
    }

    @JvmStatic
    fun findResolvableIntent(context: Context, list: List<() -> Intent>): Intent? {
        // Factories are tried in list order and the first whose intent resolves wins. That factory
        // is invoked a second time, so the caller gets a new Intent rather than the one that was
        // checked. Returns null when nothing resolves or the list is empty.
        for (factory in list) {
            val intent = factory.invoke()
            val resolve = isIntentResolvable(context, intent)
            if (resolve) {
                return factory.invoke()
            }
        }
        return null
    }

    @JvmStatic
    fun getAppDataDir(context: Context): String {
        val filesDir: File = context.getFilesDir()
        val stringBuffer = StringBuffer(filesDir.toString())
        // Drops the last path segment of filesDir, e.g. "/a/b/files" becomes "/a/b".
        return stringBuffer.substring(0, stringBuffer.lastIndexOf("/"))
    }

    @JvmStatic
    fun isThrottled(throttleTime: Int = 300): Boolean {
        val currentTime = System.currentTimeMillis()
        // A call within throttleTime ms of the last accepted call returns true and leaves the
        // stored time unchanged, so the window is measured from accepted calls only. With 300: a
        // call at 1000 passes and stores 1000, one at 1200 is throttled, and one at 1350 passes.
        return if (abs(currentTime - lastThrottleTime) < throttleTime) {
            true
        } else {
            lastThrottleTime = currentTime
            false
        }
    }

    /**
     * 判断当前进程是否为多开进程
     */
    @JvmStatic
    fun isMultiAccountProcess(): Boolean {
        val processName = CommonUtil.getProcessName()
        // Only an exact match counts, so any process whose name has a ':' suffix is excluded.
        return processName == "com.galtenor.multiaccounts"
    }

    @JvmStatic
    fun isRtlLayout(): Boolean = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    @JvmStatic
    fun centerDialogFullWidth(dialog: Dialog?) {
        // Does nothing unless the default locale lays out right to left; in that case the window
        // becomes full width, wraps its content in height, and is centered.
        if (isRtlLayout().not() || dialog == null) return
        val window = dialog.window ?: return
        val attrs = window.attributes
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT
        attrs.gravity = Gravity.CENTER
        window.attributes = attrs
    }

    @JvmStatic
    fun setTextSizeByLocale(textView: TextView?, vararg pairs: Pair<String, Float>) {
        if (textView == null) return
        val locale = Locale.getDefault().language
        // The first pair whose language equals the default locale's language, ignoring case, is
        // applied in dp. With default "ar" and pairs ("en", 12f), ("ar", 14f), the size becomes
        // 14dp; with no match the size is unchanged.
        for (pair in pairs) {
            val language = pair.first
            if (locale.equals(language, ignoreCase = true)) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pair.second)
                break
            }
        }
    }

    @JvmStatic
    fun isGamePluginProcess(processName: String = getProcessName()): Boolean {
        // Matched by name suffix only, so any prefix before the colon qualifies.
        return processName.endsWith(":platform.gameplugin") || processName.endsWith(":lbcore")
    }

    @JvmStatic
    fun showDialog(dialog: Dialog?) {
        try {
            // Shows the dialog only when it isn't already showing; exceptions from show are
            // logged, not thrown.
            dialog?.takeIf { !it.isShowing }?.show()
        } catch (e: Exception) {
            Log.e("CommonUtil", "showDialog()", e)
        }
    }

    /**
     * 格式化时间
     */
    fun formatTime(format: String?, time: Long): String {
        return SimpleDateFormat(format, Locale.getDefault()).format(Date(time))
    }

    // 返回 -1 表示未找到数字
    fun indexOfFirstDigit(str: String): Int {
        // E.g. "ab12" gives 2.
        return str.indexOfFirst { it.isDigit() }
    }
}
