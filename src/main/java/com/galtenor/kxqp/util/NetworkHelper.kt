package com.galtenor.kxqp.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.galtenor.kxqp.datastore.DataStore

/**
 * Whether the device is online now. Asks the system each time, with the context handed to
 * [initialize] (or the app's context before that).
 */
object NetworkHelper {

    @Volatile
    private var appContext: Context? = null

    @JvmStatic
    fun getInstance(): NetworkHelper = this

    @get:JvmName("instanceValue")
    val instance: NetworkHelper get() = this

    @JvmStatic
    fun initialize(context: Context) {
        appContext = context.applicationContext ?: context
    }

    fun init(context: Context) = initialize(context)

    /** True when the active network has internet access. */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val context = appContext ?: runCatching { DataStore.getAppContext() }.getOrNull() ?: return false
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun isNetworkConnected(): Boolean = isNetworkAvailable()

    @JvmStatic
    fun isAvailable(): Boolean = isNetworkAvailable()

    @JvmStatic
    fun isConnected(): Boolean = isNetworkAvailable()
}
