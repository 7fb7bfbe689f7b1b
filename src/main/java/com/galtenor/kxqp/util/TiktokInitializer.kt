/*
 * Wraps the TikTok Business SDK. initSdk configures it with auto start disabled, so tracking
 * begins only once startTrack is called. trackEvent builds and sends events inside launchInScope.
 */
package com.galtenor.kxqp.util

import android.content.Context
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.base.TTBaseEvent
import app.util.text.launchInScope
object TiktokInitializer {

    fun initSdk(context: Context) {
        val accessToken = "YOUR_TIKTOK_ACCESS_TOKEN"
        // The package name is used as the app id, separate from the TikTok app id below.
        val appId = context.packageName
        val ttAppId = "YOUR_TIKTOK_APP_ID"
        val config = TikTokBusinessSdk.TTConfig(context, accessToken)
            .setAppId(appId)
            .setTTAppId(ttAppId)
            .disableAutoStart()
        TikTokBusinessSdk.initializeSdk(config, object : TikTokBusinessSdk.TTInitCallback {
            override fun fail(code: Int, msg: String) {
                // Initialisation failures are only logged through DebugLogger, so they appear only
                // while its flag is enabled.
                DebugLogger.error("TiktokInitializer") { "initTikTokSdk failed: $code $msg" }
            }

            override fun success() {
            }
        })
    }

    fun startTrack() {
        TikTokBusinessSdk.startTrack()
    }

    fun trackEvent(eventName: String, params: Map<String, Any>?) {
        launchInScope {
            val ttBaseEventBuilder = TTBaseEvent.newBuilder(eventName)
            // With null params, the event is sent with no properties.
            if (params != null) {
                for ((key, value) in params) {
                    ttBaseEventBuilder.addProperty(key, value)
                }
            }
            val ttBaseEvent = ttBaseEventBuilder.build()
            TikTokBusinessSdk.trackTTEvent(ttBaseEvent)
        }
    }

}
