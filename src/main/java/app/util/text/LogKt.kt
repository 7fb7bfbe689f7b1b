package app.util.text

import com.android.app.util.log.BaseLog

/** Log this string at debug level under the given tag. */
fun String.logger(tag: String) = BaseLog.d(tag, this)
