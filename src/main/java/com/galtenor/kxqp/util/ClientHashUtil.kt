package com.galtenor.kxqp.util

import android.content.Context
import com.galtenor.kxqp.datastore.DataStore

/**
 * A number fixed for this install, so that settings spread over clients (such as the minute of
 * the day a place starts) differ between devices but stay the same on one.
 */
object ClientHashUtil {
    fun getHash(context: Context): Int {
        val id = DataStore.DeviceStore.getInstallId()
        return if (id.isNotEmpty()) id.hashCode() else context.packageName.hashCode()
    }
}
