package com.galtenor.kxqp.util

import android.app.ActivityManager
import android.content.Context

/**
 * Whether data and media may be cached ahead of use (the add page's app list, the local splash
 * assets): not on a device that reports itself as low on memory.
 */
object CacheGate {
    fun isDisabled(context: Context): Boolean =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice

    fun isOpen(context: Context): Boolean = !isDisabled(context)
}
