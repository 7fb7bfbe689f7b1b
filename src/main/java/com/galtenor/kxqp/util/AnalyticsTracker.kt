/*
 * Sends analytics events and user properties to Firebase Analytics through one instance that is
 * created on first use. trackEvent turns a map into a Bundle on an IO thread and hands it to
 * logEvent. logEvent calls init first, so the first event also creates the instance. init attaches
 * shared parameters (the ab group, Android ID, country and remote-config group) and user
 * properties. It then keeps them current by listening to the remote-config cache and the VIP
 * state. Property and parameter writes made before init has run do nothing, because analytics is
 * still null.
 */
package com.galtenor.kxqp.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import com.galtenor.kxqp.datastore.DataStore
import com.google.firebase.analytics.FirebaseAnalytics
import app.version.DeviceInfo2

object AnalyticsTracker {
    
    /**
     * Null until init runs. Every access uses a null-safe call, so writes made before then are
     * silently skipped.
     */
    private var analytics: FirebaseAnalytics? = null
    
    private fun buildGroupLog(groups: String): String = "trackEvent: obServerGroup:" + groups

    /**
     * Runs from the remote-config listener registered in init. It re-applies the default event
     * parameters and user properties so they carry the new group value.
     */
    private fun onGroupChanged(context: Context, groups: String) {
        buildGroupLog(groups).let {  }
        setDefaultEventParameters(context)
        setUserProperties(context)
    }

    private fun reportVipStatus(context: Context) {
        setUserProperty("vip_status", VipStatus.getVipLevel(context).toString())
    }










    /**
     * Firebase attaches default event parameters to every event logged afterwards. The early
     * return avoids building a Bundle when there is no instance to receive it.
     */
    private fun setDefaultEventParameters(context: Context) {
        if (analytics == null) return
        val bundle = Bundle()
        bundle.putString("ab_group", ServiceAbUtil.getAbTestType())
        bundle.putString("aid", DeviceInfo2.getAndroidId(context))

        bundle.putString("country_code", java.util.Locale.getDefault().country)
        val firebaseAbGroups = RemoteConfigUtil.configCache.getValue()
        bundle.putString("ab_group_firebase", firebaseAbGroups)
        analytics?.setDefaultEventParameters(bundle)
    }

    private fun setUserProperties(context: Context) {
        analytics?.setUserProperty("ab_group", ServiceAbUtil.getAbTestType())
        analytics?.setUserProperty("country_code", java.util.Locale.getDefault().country)
        analytics?.setUserProperty("ab_group_firebase", RemoteConfigUtil.configCache.getValue())
    }

    @JvmStatic
    fun setUserProperty(name: String, value: String) {
        analytics?.setUserProperty(name, value)
    }

    private fun logEvent(context: Context, event: String, bundle: Bundle?) {
        try {
            "trackEvent: event = $event bundle = $bundle".let {  }
            // init is synchronized and does nothing after its first call. Calling it on every
            // event is therefore cheap, and it guarantees the instance exists before logEvent.
            init(context)
            analytics?.logEvent(event, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun trackEvent(context: Context?, event: String, map: Map<String, Any>? = null) {
        if (context == null) return
        // Bundle building and logging run off the caller's thread. Only the application context
        // reaches init, so the Firebase instance and the listeners it registers are created with
        // that context.
        AsyncExecutor.executeIo {
            val applicationContext = context.applicationContext
            val bundle: Bundle?
            if (map != null) {
                bundle = Bundle()
                map.forEach { entry ->
                    if (entry.key == "value" && entry.value is Double) {
                        bundle.putDouble(entry.key, entry.value as Double)
                    } else {
                        bundle.putString(entry.key, entry.value.toString())
                    }
                }
            } else {
                bundle = null
            }
            logEvent(applicationContext, event, bundle)
        }
    }

    @SuppressLint("MissingPermission")
    @Synchronized
    fun init(context: Context) {
        // This check sits inside the synchronized method, so two threads cannot both create the
        // instance and register the listeners twice.
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context)
            setDefaultEventParameters(context)
            RemoteConfigUtil.configCache.addListener { result ->
                onGroupChanged(context, result)
            }
            setUserProperties(context)
            
            setUserProperty("vip_status", VipStatus.getVipLevel(context).toString())
            // vip信息有变更时，上报vip_status到firebase用户属性
            DataStore.getVipState().observe { reportVipStatus(context) }
        }
    }
}
