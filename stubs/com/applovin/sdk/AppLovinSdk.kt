/*
 * Stand-in for the AppLovin SDK's entry (com.applovin.sdk; see com/applovin/mediation/MaxAd.kt):
 * initialization for the MAX mediation, reported later on the main thread.
 */
package com.applovin.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

class AppLovinSdk private constructor() {
    var mediationProvider: String? = null

    fun interface SdkInitializationListener {
        fun onSdkInitialized(configuration: AppLovinSdkConfiguration)
    }

    companion object {
        @Volatile
        @JvmStatic
        var initialized = false
            internal set

        private var instance: AppLovinSdk? = null

        /** Ready once the MAX mediation is chosen on the instance; the listener hears of it later. */
        @JvmStatic
        @JvmOverloads
        fun initializeSdk(context: Context, listener: SdkInitializationListener? = null) {
            val ok = getInstance(context).mediationProvider == "max"
            Handler(Looper.getMainLooper()).post {
                initialized = ok
                listener?.onSdkInitialized(AppLovinSdkConfiguration(ok))
            }
        }

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): AppLovinSdk = instance ?: AppLovinSdk().also { instance = it }
    }
}

class AppLovinSdkConfiguration internal constructor(val isInitialized: Boolean)
