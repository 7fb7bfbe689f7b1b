package com.galtenor.kxqp.ads.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * The network type and screen density that the ad socket sends with its session request.
 */
object NetworkInfoUtil {
    /** 1 wifi, 2 cellular, 3 ethernet, 0 none or unknown. */
    fun networkType(context: Context): Int {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return 0
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return 0
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 1
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 2
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> 3
            else -> 0
        }
    }

    /** Density in dots per inch. */
    fun densityDpi(context: Context): Int = context.resources.displayMetrics.densityDpi
}
